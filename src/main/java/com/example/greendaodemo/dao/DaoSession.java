/*
 * Builds one session's own copy of the sleep DAO. It clones the config from DaoMaster's shared
 * map, gives the clone its own identity scope, and wraps it in an SQLSleepBeanDao that is
 * registered for SQLSleepBean, so entity calls made on the session reach it.
 */
package com.example.greendaodemo.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.brameza.synjonessportsbracelet.module.bean.SQLSleepBean;

import com.example.greendaodemo.dao.SQLSleepBeanDao;

// In the form greenDAO's generator gives; written by hand.

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig sQLSleepBeanDaoConfig;

    private final SQLSleepBeanDao sQLSleepBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from that of any other session built
        // from the same map.
        sQLSleepBeanDaoConfig = daoConfigMap.get(SQLSleepBeanDao.class).clone();
        sQLSleepBeanDaoConfig.initIdentityScope(type);

        sQLSleepBeanDao = new SQLSleepBeanDao(sQLSleepBeanDaoConfig, this);

        // Ties the entity class to this DAO; generic session calls such as insert(entity) are
        // routed through this mapping.
        registerDao(SQLSleepBean.class, sQLSleepBeanDao);
    }
    
    public SQLSleepBeanDao getSQLSleepBeanDao() {
        return sQLSleepBeanDao;
    }

}
