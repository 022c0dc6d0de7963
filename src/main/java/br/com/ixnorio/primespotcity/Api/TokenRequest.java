/*
 * Form body for an OAuth2 client-credentials token request. The constructor adds grant_type,
 * client_id and client_secret, one value each.
 */
package br.com.ixnorio.primespotcity.Api;

import org.springframework.util.LinkedMultiValueMap;

public class TokenRequest extends LinkedMultiValueMap<String,String>{

    public TokenRequest() {
        this.add("grant_type","client_credentials");
        this.add("client_id","CLIENT_ID_PLACEHOLDER");
        this.add("client_secret","CLIENT_SECRET_PLACEHOLDER");

    }
}
