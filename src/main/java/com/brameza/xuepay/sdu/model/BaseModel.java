/*
 * Common Serializable base that the model classes extend.
 */
package com.brameza.xuepay.sdu.model;

import java.io.Serializable;

/**
 * Base of the plain models.
 */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
