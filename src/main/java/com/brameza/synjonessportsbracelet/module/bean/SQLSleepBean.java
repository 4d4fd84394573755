/*
 * A greenDAO entity for one row of sleep data in the module's database
 * (MyApplication.getDaoSession). It holds a date key in milliseconds plus total, deep and light
 * sleep as float hours, e.g. 7.5.
 */
package com.brameza.synjonessportsbracelet.module.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One night's sleep in hours, under the day it belongs to (TimeUtils.date2Long of "yyyy-MM-dd").
 */
@Entity
public class SQLSleepBean {
    /**
     * A null id on insert lets greenDAO assign the next row id.
     */
    @Id(autoincrement = true)
    private Long id;
    private Long date;
    private float totalSleep;
    private float deepSleep;
    private float lightSleep;

    /**
     * Takes every column in declaration order, id first; pass null as the id for a new row.
     */
    public SQLSleepBean(Long id, Long date, float totalSleep, float deepSleep, float lightSleep) {
        this.id = id;
        this.date = date;
        this.totalSleep = totalSleep;
        this.deepSleep = deepSleep;
        this.lightSleep = lightSleep;
    }

    /**
     * An empty constructor for building a row field by field.
     */
    public SQLSleepBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDate() {
        return this.date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public float getTotalSleep() {
        return this.totalSleep;
    }

    public void setTotalSleep(float totalSleep) {
        this.totalSleep = totalSleep;
    }

    public float getDeepSleep() {
        return this.deepSleep;
    }

    public void setDeepSleep(float deepSleep) {
        this.deepSleep = deepSleep;
    }

    public float getLightSleep() {
        return this.lightSleep;
    }

    public void setLightSleep(float lightSleep) {
        this.lightSleep = lightSleep;
    }
}
