package br.com.ixnorio.primespotcity.Api;

import android.util.Log;

import org.androidannotations.annotations.EBean;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

/**
 * Error handler of every REST client: the failed call returns null to its caller, and the error
 * is logged here.
 */
@EBean
public class MyErrorHandler implements RestErrorHandler {

    private static final String TAG = "MyErrorHandler";

    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException e) {
        Log.e(TAG, "Erro na chamada REST: " + e.getMessage(), e);
    }
}
