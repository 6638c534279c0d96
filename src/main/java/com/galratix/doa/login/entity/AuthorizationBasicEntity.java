package com.galratix.doa.login.entity;

import com.galratix.doa.connect.entity.ApiResult;

/**
 * 認証コードによるトークン発行の結果。
 * <p>
 * 発行されたトークンは {@link com.galratix.doa.DOAAgent} に保存されます。
 * </p>
 */
public class AuthorizationBasicEntity extends ApiResult {
}
