/*
 * Opens one shared SQLite database through OrmLite and hands out a DAO for stops and one for
 * alerts. getInstance builds the helper once; each DAO getter creates its DAO on the first call
 * and returns the same object after that. The tables come from the entity classes when the
 * database file is first created.
 */
package com.bratevio.segovia.Utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bratevio.segovia.Entities.Alerta;
import com.bratevio.segovia.Entities.Parada;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database: the favourite stops (Parada) and the arrival alerts (Alerta), with tables
 * made from the entities' annotations.
 */
public class SegoviaDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "segovia.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The one helper for the whole process. getInstance is synchronized so that two threads
     * arriving together cannot each build one.
     */
    private static SegoviaDatabaseHelper instance;

    private Dao<Parada, Integer> paradasDao;
    private Dao<Alerta, Integer> alertasDao;

    private SegoviaDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized SegoviaDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The instance lives as long as the process, so it is given the application context
            // rather than the caller's activity or service.
            instance = new SegoviaDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Parada.class);
            TableUtils.createTable(connectionSource, Alerta.class);
        } catch (SQLException e) {
            // onCreate's signature allows no checked exception, so a failed table creation is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * A higher DATABASE_VERSION leads here; the body leaves the existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<Parada, Integer> getParadasDao() throws SQLException {
        if (paradasDao == null) {
            paradasDao = getDao(Parada.class);
        }
        return paradasDao;
    }

    public Dao<Alerta, Integer> getAlertasDao() throws SQLException {
        if (alertasDao == null) {
            alertasDao = getDao(Alerta.class);
        }
        return alertasDao;
    }
}
