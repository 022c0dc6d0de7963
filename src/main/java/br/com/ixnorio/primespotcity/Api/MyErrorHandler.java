package br.com.ixnorio.primespotcity.Api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

/**
 * Error handler of every REST client: the failed call returns null to its caller, and the error
 * is logged here. A screen with an error view (the lists' "error") shows it; the list hides it
 * again when it fetches anew.
 */
@EBean
public class MyErrorHandler implements RestErrorHandler {

    private static final String TAG = "MyErrorHandler";

    @RootContext
    Context context;

    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException e) {
        Log.e(TAG, "Erro na chamada REST: " + e.getMessage(), e);
        showErrorView();
    }

    @UiThread
    void showErrorView() {
        View error = context instanceof Activity ? ((Activity) context).findViewById(R.id.error) : null;
        if (error != null) {
            error.setVisibility(View.VISIBLE);
        }
    }
}
