/*
 * Plain serializable carrier for one API reply. It pairs the generic business payload with the
 * server's return code and message, client-side error details, and request and paging metadata.
 * All fields are public and it has no logic of its own.
 */
package com.brameza.xuepay.sdu.api;

import java.io.Serializable;

/**
 * 接口返回的数据
 * 
 * @param <T> 内部业务数据
 * 
 */
public class BaseApiResponse<T> implements Serializable {

    private static final long serialVersionUID = 3061808036281452688L;
	/**
     * 返回数据
     */
    public T data;

    /**
     * 返回码
     */
    public int retCode;

    public String retMessage;
    
    /**
     * 客户端错误码
     */
    public int errorCode;

    /**
     * errorString starts as an empty string rather than null, unlike retMessage, so it reads as
     * empty text until something sets it.
     */
    public String errorString = "";

    /**
     * 客户端请求时间戳
     */
    public long requestTime;
    
    /**
     * 标记位
     */
    public int requestFlag;
    
    /**
     * 数据Id
     */
    public int idData;
    
    /**
     * 钱包接口返回结果
     */
    public boolean walletResult;
    
    /**
     * 页大小
     */
    public int pageSize;
    
    /**
     * 总数
     */
    public long total;

}
