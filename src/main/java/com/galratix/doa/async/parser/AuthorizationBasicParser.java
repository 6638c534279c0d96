/*
 * Handles a successful authorization-code token response: saveTokens stores the tokens in
 * DOAAgent, and a missing required field throws JSONException, which parse turns into an E800000
 * result.
 */
package com.galratix.doa.async.parser;

import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.login.entity.AuthorizationBasicEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 認証コードによるトークン発行（grant_type=authorization_code）のレスポンス解析。
 * 発行されたトークンを保存し、{@link AuthorizationBasicEntity} を返します。
 */
public class AuthorizationBasicParser extends ApiDataParser {

    @Override
    protected ApiResult parseSuccess(JSONObject json) throws JSONException {
        saveTokens(json);
        return new AuthorizationBasicEntity();
    }
}
