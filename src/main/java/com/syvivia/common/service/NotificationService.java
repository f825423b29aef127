package com.syvivia.common.service;

import android.content.Context;

import com.syvivia.common.dbModel.Notification;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Notification rows, using the inherited cached helper. The queries below fetch their DAO directly
 * from the helper.
 */
public class NotificationService extends DataBaseGenericService<Notification> {

    public NotificationService(Context context) {
        super(context, Notification.class);
    }

    /**
     * Returns unread rows only (read_time is null), ordered by Tag ascending, with at most
     * pageSize rows. On a SQLException it logs and returns an empty list, never null.
     */
    public List<Notification> returnLimitedList(int pageNumber, int pageSize) {
        List<Notification> notificationList = new ArrayList<>();

        int offset = (pageNumber - 1) * pageSize;

        Dao<Notification, Integer> notificationDao;
        try {
            notificationDao = this.getHelper().getDao(this.clazz);

            QueryBuilder<Notification, Integer> queryBuilder = notificationDao.queryBuilder();
            queryBuilder.where().isNull("read_time");
            queryBuilder.orderBy("Tag", true);
            queryBuilder.limit(pageSize);
            PreparedQuery<Notification> preparedQuery = queryBuilder.prepare();

            notificationList = notificationDao.query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return notificationList;
    }

    /**
     * The update has no where clause, so read_time becomes null on every row.
     */
    public void SetAll() throws SQLException {
        Dao<Notification, Integer> _dao = getHelper().getDao(clazz);

        UpdateBuilder<Notification, Integer> updateBuilder = _dao.updateBuilder();
        updateBuilder.updateColumnValue("read_time", null);
        updateBuilder.update();
    }

    public void SetReadStateById(int tableid, String ReadTime) throws SQLException {
        Dao<Notification, Integer> _dao = getHelper().getDao(clazz);

        UpdateBuilder<Notification, Integer> updateBuilder = _dao.updateBuilder();
        updateBuilder.where().eq("table_id", tableid);
        updateBuilder.updateColumnValue("read_time", ReadTime);
        updateBuilder.update();
    }

    /**
     * Every row sharing this Tag is updated, not just one.
     */
    public void SetReadState(String Tag, String ReadTime) throws SQLException {
        Dao<Notification, Integer> _dao = getHelper().getDao(clazz);

        UpdateBuilder<Notification, Integer> updateBuilder = _dao.updateBuilder();
        updateBuilder.where().eq("Tag", Tag);
        updateBuilder.updateColumnValue("read_time", ReadTime);
        updateBuilder.update();
    }
}
