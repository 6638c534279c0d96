/*
 * Plain holder whose fields Gson turns into the OAuth consumer JSON.
 */
package com.galratix.unity.olgid;

class OAuthConsumerMessage {
    public String token;
    public String tokenSecret;
    public String consumerKey;
    public String consumerSecret;
}
