/*
 * Implements BeaconApi with one RestTemplate: each method builds the full URL from the root, runs
 * the exchange and returns the response body. A Spring NestedRuntimeException goes to the error
 * handler when one is set, and the method then returns null. Without a handler the exception
 * propagates to the caller.
 */
package br.com.ixnorio.primelanlib.BeaconNew;

import android.content.Context;

import java.util.HashMap;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class BeaconApi_ implements BeaconApi {
	private RestTemplate restTemplate;
	private RestErrorHandler restErrorHandler;
	private String rootUrl;

	public BeaconApi_(Context context) {
		rootUrl = "http://ws.api.example";
		restTemplate = new RestTemplate();
		// The default converters are removed so only these three remain, in this order.
		// RestTemplate uses the first converter that can handle a type, so plain object bodies
		// fall to the Jackson converter.
		restTemplate.getMessageConverters().clear();
		restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
	}

	@Override
	public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
		this.restErrorHandler = restErrorHandler;
	}

	@Override
	public BeaconInfo getBeaconInfo(String idApp, int minor, String installationKey, String appKey) {
		BeaconInfo result_ = null;
		try {
			// Keys must match the template names exactly; the int minor is expanded as its decimal
			// text.
			HashMap<String, Object> urlVariables = new HashMap<String, Object>();
			urlVariables.put("idApp", idApp);
			urlVariables.put("minor", minor);
			urlVariables.put("appKey", appKey);
			urlVariables.put("installationKey", installationKey);
			// A null request entity means the GET carries no body and no extra headers.
			ResponseEntity<BeaconInfo> responseEntity_ = restTemplate.exchange(rootUrl + "/apps/{idApp}/beacons/{minor}/content?installation_key={installationKey}&app_key={appKey}", HttpMethod.GET, null, BeaconInfo.class, urlVariables);
			result_ = responseEntity_.getBody();
		} catch (NestedRuntimeException e) {
			// With a handler set, the exception is swallowed and result_ stays null.
			if (restErrorHandler != null) {
				restErrorHandler.onRestClientExceptionThrown(e);
			} else {
				throw e;
			}
		}
		return result_;
	}

	@Override
	public DeviceWrapper addDevice(RequestBeaconDevice requestDevice) {
		DeviceWrapper result_ = null;
		try {
			HttpHeaders httpHeaders_ = null;
			// Null headers let RestTemplate set the content type from the converter that writes
			// the body.
			HttpEntity<RequestBeaconDevice> httpRequestEntity_ = new HttpEntity<RequestBeaconDevice>(requestDevice, httpHeaders_);
			ResponseEntity<DeviceWrapper> responseEntity_ = restTemplate.exchange(rootUrl + "/devices", HttpMethod.POST, httpRequestEntity_, DeviceWrapper.class);
			result_ = responseEntity_.getBody();
		} catch (NestedRuntimeException e) {
			if (restErrorHandler != null) {
				restErrorHandler.onRestClientExceptionThrown(e);
			} else {
				throw e;
			}
		}
		return result_;
	}

}
