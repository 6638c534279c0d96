package com.galratix.doa.register.parts;

import java.io.Serializable;

/**
 * 会員登録画面に渡す追加情報。
 * <p>
 * Bundle のキー "DMMRegisterExtraEntity" で渡されます。
 * </p>
 */
public class DMMRegisterExtraEntity implements Serializable {

    /**
     * A fixed id keeps serialized extras readable when fields are added.
     */
    private static final long serialVersionUID = 1L;

    /** 一般向けかどうか（デフォルト true） */
    private boolean general = true;

    /**
     * constructor
     */
    public DMMRegisterExtraEntity() {
    }

    /**
     * 一般向けかどうか。
     *
     * @return true: 一般向け（com）、false: アダルト向け（co.jp）
     */
    public boolean isGeneral() {
        // Defaults to true when the extra is created without calling setGeneral.
        return general;
    }

    /**
     * 一般向けかどうかを設定。
     */
    public void setGeneral(boolean general) {
        this.general = general;
    }
}
