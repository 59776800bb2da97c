/*
 * Builds the MusicBeanDao that serves every query and insert made through this session, on top of
 * the master's database and config map.
 */
package com.usher.greendao_demo.greendao.gen;

import com.free.music.audio.player.models.MusicBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig musicBeanDaoConfig;

    private final MusicBeanDao musicBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session gets its own identity scope, while the master's
        // shared config stays untouched.
        musicBeanDaoConfig = daoConfigMap.get(MusicBeanDao.class).clone();
        musicBeanDaoConfig.initIdentityScope(type);

        musicBeanDao = new MusicBeanDao(musicBeanDaoConfig, this);

        // Registering by entity class lets the session's generic methods, such as insert(entity),
        // find this DAO.
        registerDao(MusicBean.class, musicBeanDao);
    }

    public MusicBeanDao getMusicBeanDao() {
        return musicBeanDao;
    }

}
