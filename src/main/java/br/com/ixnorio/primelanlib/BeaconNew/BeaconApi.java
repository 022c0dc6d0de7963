/*
 * Declares the two REST calls of the campaign web service. AndroidAnnotations generates BeaconApi_
 * from it, backed by a Spring RestTemplate with form, string and Jackson converters.
 */
package br.com.ixnorio.primelanlib.BeaconNew;

import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Rest(rootUrl = "http://ws.api.example", converters = {FormHttpMessageConverter.class, StringHttpMessageConverter.class,MappingJackson2HttpMessageConverter.class})
public interface BeaconApi extends RestClientErrorHandling{

    // Each brace placeholder, including the two query parameters, is filled from the @Path
    // argument of the same name.
    @Get("/apps/{idApp}/beacons/{minor}/content?installation_key={installationKey}&app_key={appKey}")
    BeaconInfo getBeaconInfo(@Path String idApp, @Path int minor,@Path  String installationKey, @Path String appKey );

    @Post("/devices")
    DeviceWrapper addDevice(@Body RequestBeaconDevice requestDevice);
}
