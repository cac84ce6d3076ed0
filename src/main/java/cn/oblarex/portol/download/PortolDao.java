package cn.oblarex.portol.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.oblarex.portol.model.TransactBusiness;
import cn.oblarex.util.DateUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 操作数据库
 */
public final class PortolDao {

    /**
     * Wraps a t_downloading row in an anonymous PortalConfig that reads the map on every call, so
     * later changes to the map show through. Getters map to stored columns as follows: label to
     * logoSrc, task id to server_id, port to state, timeout to size, and host to path.
     */
    private static PortalConfig toDownloadTask(final Map<String, String> result) {

        return new PortalConfig() {
            @Override
            public String getName() {

                return result.get("name");
            }

            @Override
            public String getLabel() {

                return result.get("logoSrc");
            }

            @Override
            public String getTaskId() {

                return result.get("server_id");
            }

            @Override
            public String getUrl() {

                return result.get("downloadUrl");
            }

            @Override
            public int getPort() {

                // Parses on every call; a missing or non-numeric state value throws
                // NumberFormatException.
                return Integer.parseInt(result.get("state"));
            }

            @Override
            public long getTimeout() {

                // A row fresh from insertDownloading holds -1 here until updateDownloadSize writes
                // the real length.
                return Long.parseLong(result.get("size"));
            }

            @Override
            public String getHost() {

                return result.get("path");
            }

            @Override
            public int getState() {

                // Always returns 0, whatever the stored state column holds.
                return 0;
            }
        };

    }

    /**
     * 先删下载，在删下载完成
     */
    public static void clearDownloadTables() {

        // The two deletes run without a transaction, so if the second one fails, t_downloading is
        // already empty while t_downloaded is left intact.
        PortolDbHelper.getInstance().execute("delete from t_downloading", false);
        PortolDbHelper.getInstance().execute("delete from t_downloaded", false);

    }

    /**
     * 保存业务
     * @param business 业务对象
     */
    public static void saveBusiness(TransactBusiness business) {

        // The insert runs inside a transaction that commits only if execSQL returns. Because id is
        // the primary key, saving an existing id throws SQLException and nothing is written.
        SQLiteDatabase database = PortolDbHelper.getInstance().getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(
                    "insert into t_add_bussiness(id,funcId,funcName,appId,clientId,linkType,funcInfo,checkPrv,bkColor,funcImgUrl,passKey,params) values (?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            business.getTransactId(),
                            business.getFuncId(),
                            business.getFuncName(),
                            business.getAppId(),
                            business.getClientId(),
                            business.getLinkType(),
                            business.getFuncInfo(),
                            business.getCheckPrv(),
                            business.getBkColor(),
                            business.getFuncImgUrl(),
                            business.getPassKey(),
                            business.getParams()
                    });
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * 插入download表信息
     * @param downloadInfo 业务下载对象
     */
    public static void insertDownloading(DownloadInfo downloadInfo) {

        SQLiteDatabase database = PortolDbHelper.getInstance().getWritableDatabase();
        // Starts a row with size -1, path null and state 0. server_id has no unique constraint, so
        // inserting the same task twice creates two rows, and the later updates change both.
        database.execSQL("insert into t_downloading(server_id,name,logoSrc,downloadUrl,size,path,state) values (?,?,?,?,?,?,?)",
                new Object[]{
                        downloadInfo.getTaskId(),
                        downloadInfo.getName(),
                        downloadInfo.getLabel(),
                        downloadInfo.getUrl(),
                        -1,
                        null,
                        0
                });

    }

    /**
     * 更新下载表
     * @param downloadInfo 下载业务
     * @param state 状态
     */
    public static void updateDownloadState(DownloadInfo downloadInfo, int state) {

        SQLiteDatabase database = PortolDbHelper.getInstance().getWritableDatabase();
        // Changes every t_downloading row with this task id; when no row matches, nothing is
        // reported.
        database.execSQL("update t_downloading set state = ? where server_id = ?",
                new Object[]{
                        state,
                        downloadInfo.getTaskId()
                });

    }

    /**
     * 更新下载表
     * @param downloadInfo 下载业务
     * @param fileSize 文件大小
     */
    public static void updateDownloadSize(DownloadInfo downloadInfo, long fileSize) {

        SQLiteDatabase database = PortolDbHelper.getInstance().getWritableDatabase();
        database.execSQL("update t_downloading set size = ? where server_id = ?",
                new Object[]{
                        fileSize,
                        downloadInfo.getTaskId()
                });

    }

    /**
     * 更新download表
     * @param downloadInfo 下载对象
     * @param path 路径
     */
    public static void updateDownloadPath(DownloadInfo downloadInfo, String path) {

        // Leaves path null in the row until this runs, which is also what the host getter returns
        // meanwhile.
        PortolDbHelper.getInstance().execute(
                "update t_downloading set path = ? where server_id = ?",
                new Object[]{path, downloadInfo.getTaskId()}, false);

    }

    /**
     * 插入download表
     * @param downloadRecord 下载包
     */
    public static void insertDownloaded(DownloadRecord downloadRecord) {

        PortolDbHelper.getInstance()
                .execute("insert into t_downloaded(server_id,name,logoSrc,downloadUrl,size,path,flag,packageName,updateState) values (?,?,?,?,?,?,?,?,?)",
                        new Object[]{
                                downloadRecord.getTaskId(),
                                downloadRecord.getName(),
                                downloadRecord.getLabel(),
                                downloadRecord.getUrl(),
                                downloadRecord.getTotalSize(),
                                downloadRecord.getFilePath(),
                                downloadRecord.isRetainable() ? 0 : 1,
                                downloadRecord.getPackageName(),
                                0
                        }, false);

    }

    /**
     * 更添download表
     * @param serverId 服务id
     * @param updateState 更新状态
     */
    public static void updateDownloadedState(String serverId, int updateState) {

        SQLiteDatabase database = PortolDbHelper.getInstance().getWritableDatabase();
        database.execSQL("update t_downloaded set updateState = ? where server_id = ?",
                new Object[]{
                        updateState,
                        serverId
                });

    }

    /**
     * 缓存数据
     * @param url 地址
     * @param data 数据
     */
    public static void saveCacheData(String url, String data) {

        // The delete and insert share one transaction, so each url keeps at most one cache row,
        // and a failed insert leaves the old row in place. create_time is the current time as
        // yyyy-MM-dd HH:mm:ss text.
        SQLiteDatabase database = PortolDbHelper.getInstance().getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL("delete from t_cache_data where url = ?",
                    new Object[]{url});

            database.execSQL(
                    "insert into t_cache_data(url,data,create_time) values (?,?,?)",
                    new Object[]{url, data, DateUtilities.getFormatDate("yyyy-MM-dd HH:mm:ss")});

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * 查看时否已经下载
     * @param serverId 服务id
     * @return 是否下载
     */
    public static boolean isDownloaded(String serverId) {

        // Any row with this server_id counts, duplicates included; a null result from queryList
        // reads as not downloaded.
        List<Map<String, String>> result =
                PortolDbHelper.getInstance().queryList(
                        "select * from t_downloaded where server_id = ?", new String[]{serverId}, false);

        return result != null && result.size() > 0;

    }

    private static DownloadRecord
    toDownloaded(Map<String, String> map) {

        // size and updateState are parsed, so a null or non-numeric value in either column throws
        // NumberFormatException and stops getDownloadedList from returning.
        DownloadRecord downloadRecord = new DownloadRecord(false);

        downloadRecord.setTaskId(map.get("server_id"));

        downloadRecord.setTotalSize(Long.parseLong(map.get("size")));

        downloadRecord.setFilePath(map.get("path"));

        downloadRecord.setPackageName(map.get("packageName"));

        downloadRecord.setName(map.get("name"));

        downloadRecord.setLabel(map.get("logoSrc"));

        downloadRecord.setUrl(map.get("downloadUrl"));

        downloadRecord.setState(Integer.parseInt(map.get("updateState")));

        return downloadRecord;

    }

    /**
     * 查看缓存数据
     * @param url 地址
     * @return 缓存数据，没有时为null
     */
    public static String getCacheData(String url) {

        // Returns null both when no row matches and when the stored data value is null.
        Map<String, String> result = PortolDbHelper.getInstance().queryMap(
                "select data from t_cache_data where url = ?", new String[]{url}, false);

        return result == null ? null : result.get("data");

    }

    /**
     * 获得download列表
     * @return 已下载列表
     */
    public static List<DownloadRecord> getDownloadedList() {

        // Converts every row, with no ordering clause; the list capacity is taken from the result
        // count.
        List<Map<String, String>> result =
                PortolDbHelper.getInstance()
                        .queryList(
                                "select * from t_downloaded", null, false);

        List<DownloadRecord> downloadList = new ArrayList<DownloadRecord>(result.size());

        for (Map<String, String> map : result) {

            downloadList.add(toDownloaded(map));

        }

        return downloadList;
    }

    /**
     * 删除下载中记录
     * @param downloadInfo 业务下载信息
     */
    public static void deleteDownloading(DownloadInfo downloadInfo) {

        // Removes every row with this task id, duplicates included.
        PortolDbHelper.getInstance().execute(
                "delete from t_downloading where server_id = ?",
                new Object[]{downloadInfo.getTaskId()}, false);

    }

    /**
     * 删除已下载记录
     * @param downloadRecord 下载包
     */
    public static void deleteDownloaded(DownloadRecord downloadRecord) {

        // Removes every finished-download row with this task id, duplicates included.
        PortolDbHelper.getInstance().execute(
                "delete from t_downloaded where server_id = ?",
                new Object[]{downloadRecord.getTaskId()}, false);

    }

    /**
     * 下载中列表
     * @return 下载中列表
     */
    public static List<PortalConfig> getDownloadingList() {

        // Each row becomes a live PortalConfig view over its map, so numeric parsing happens
        // later, when getPort or getTimeout is called.
        List<Map<String, String>> result =
                PortolDbHelper.getInstance().queryList(
                        "select * from t_downloading", null, false);

        List<PortalConfig> downloadTaskList = new ArrayList<PortalConfig>(result.size());

        for (Map<String, String> map : result) {

            downloadTaskList.add(toDownloadTask(map));

        }

        return downloadTaskList;

    }

    /**
     * 删除业务
     * @param id 业务id
     * @return 是否删除了记录
     */
    public static boolean deleteBusiness(String id) {

        // id is the primary key, so at most one row is removed, and the method returns true
        // exactly when one was.
        SQLiteDatabase database = PortolDbHelper.getInstance().getWritableDatabase();
        database.beginTransaction();
        int affectedCount = 0;
        try {

            affectedCount = database.delete("t_add_bussiness", "id=?",
                    new String[]{id});

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return affectedCount != 0;
    }

    /**
     * 获取业务
     * @param id 业务id
     * @return 业务，没有时为null
     */
    public static TransactBusiness getBusiness(String id) {

        SQLiteDatabase db = PortolDbHelper.getInstance().getReadableDatabase();

        Cursor cursor = null;

        TransactBusiness business = null;

        try {

            // Only the first row is read, which is enough because id is the primary key; when
            // nothing matches, the result stays null.
            cursor = db.rawQuery("select * from t_add_bussiness where id = ?" ,
                    new String[]{id});

            if (cursor != null && cursor.moveToFirst()) {
                business = new TransactBusiness();

                business.setTransactId(cursor.getString(cursor
                        .getColumnIndex("id")));

                business.setFuncId(cursor.getString(cursor
                        .getColumnIndex("funcId")));

                business.setFuncName(cursor.getString(cursor
                        .getColumnIndex("funcName")));

                business.setAppId(cursor.getString(cursor
                        .getColumnIndex("appId")));

                business.setClientId(cursor.getString(cursor
                        .getColumnIndex("clientId")));

                business.setLinkType(cursor.getString(cursor
                        .getColumnIndex("linkType")));

                business.setFuncInfo(cursor.getString(cursor
                        .getColumnIndex("funcInfo")));

                business.setCheckPrv(cursor.getString(cursor
                        .getColumnIndex("checkPrv")));

                business.setBkColor(cursor.getString(cursor
                        .getColumnIndex("bkColor")));

                business.setFuncImgUrl(cursor.getString(cursor
                        .getColumnIndex("funcImgUrl")));

                business.setParams(cursor.getString(cursor
                        .getColumnIndex("params")));

                business.setPassKey(cursor.getString(cursor
                        .getColumnIndex("passKey")));

            }
        } finally {
            // Closed in finally so that an exception while reading still releases the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }

        return business;
    }

    /**
     * 清除缓存数据
     */
    public static void clearCacheData() {

        // After this, getCacheData returns null for every url until saveCacheData stores a new
        // row.
        PortolDbHelper.getInstance().execute("delete from t_cache_data", false);

    }

    /**
     * 清除全部业务
     */
    public static void clearBusiness() {

        // Removes all saved business entries, which leaves getBusinessList and getBusinessIds
        // returning empty lists.
        PortolDbHelper.getInstance().execute("delete from t_add_bussiness", false);

    }

    /**
     * 按id倒序取最多5条业务
     * @return 业务列表
     */
    public static List<TransactBusiness> getBusinessList() {

        Cursor cursor = null;
        List<TransactBusiness> businessList = new ArrayList<TransactBusiness>();
        SQLiteDatabase db = PortolDbHelper.getInstance().getReadableDatabase();
        try {

            // limit 0,5 means offset 0 and at most five rows. id is a text column, so it sorts as
            // strings: in descending order, id 9 comes before id 10.
            cursor = db.rawQuery("select * from t_add_bussiness order by id desc limit 0,5" ,
                    null);

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    TransactBusiness business = new TransactBusiness();

                    business.setTransactId(cursor.getString(cursor
                            .getColumnIndex("id")));

                    business.setFuncId(cursor.getString(cursor
                            .getColumnIndex("funcId")));

                    business.setFuncName(cursor.getString(cursor
                            .getColumnIndex("funcName")));

                    business.setAppId(cursor.getString(cursor
                            .getColumnIndex("appId")));

                    business.setClientId(cursor.getString(cursor
                            .getColumnIndex("clientId")));

                    business.setLinkType(cursor.getString(cursor
                            .getColumnIndex("linkType")));

                    business.setFuncInfo(cursor.getString(cursor
                            .getColumnIndex("funcInfo")));

                    business.setCheckPrv(cursor.getString(cursor
                            .getColumnIndex("checkPrv")));

                    business.setBkColor(cursor.getString(cursor
                            .getColumnIndex("bkColor")));

                    business.setFuncImgUrl(cursor.getString(cursor
                            .getColumnIndex("funcImgUrl")));

                    business.setParams(cursor.getString(cursor
                            .getColumnIndex("params")));

                    business.setPassKey(cursor.getString(cursor
                            .getColumnIndex("passKey")));

                    businessList.add(business);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return businessList;

    }

    /**
     * 业务id List
     * @return ID List
     */
    public static List<String> getBusinessIds() {

        Cursor cursor = null;
        List<String> businessList = new ArrayList<String>();
        SQLiteDatabase db = PortolDbHelper.getInstance().getReadableDatabase();
        try {

            // No ordering clause, so ids come back in whatever order SQLite returns them.
            cursor = db.rawQuery(
                    "select id from t_add_bussiness" , null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    businessList.add(
                            cursor.getString(cursor.getColumnIndex("id")));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return businessList;

    }

}
