package com.galratix.doa.connect;

/**
 * API通信時に付加するHTTPヘッダ。
 */
public class ApiHeader {

    /** ヘッダ名 */
    private final String name;
    /** ヘッダ値 */
    private final String value;

    /**
     * constructor
     *
     * @param name ヘッダ名
     * @param value ヘッダ値
     */
    public ApiHeader(String name, String value) {
        // Applied with setRequestProperty, which replaces any earlier value of the same name,
        // including Content-Type.
        this.name = name;
        this.value = value;
    }

    /**
     * ヘッダ名を取得。
     */
    public String getName() {
        return name;
    }

    /**
     * ヘッダ値を取得。
     */
    public String getValue() {
        return value;
    }
}
