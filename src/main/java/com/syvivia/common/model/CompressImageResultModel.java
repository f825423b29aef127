/*
 * Pairs a compressed image's URL with its orientation value, both set once at construction.
 */
package com.syvivia.common.model;

public class CompressImageResultModel {
    public String url;
    public int oriention;

    public CompressImageResultModel(String _url,int _oriention) {
        this.url = _url;
        this.oriention = _oriention;
    }
}
