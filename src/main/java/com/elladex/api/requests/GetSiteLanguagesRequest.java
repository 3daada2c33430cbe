/*
 * Requests the site languages; it carries only its route, with no data body.
 */
package com.elladex.api.requests;

public class GetSiteLanguagesRequest extends ConnectorRequest {

    public GetSiteLanguagesRequest() {
        super("v1/content/getSiteLanguages");
    }

}
