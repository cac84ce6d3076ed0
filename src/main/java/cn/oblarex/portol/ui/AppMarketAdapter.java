/*
 * Builds and rebinds app market list rows and turns button presses into install, download, launch
 * or uninstall actions. For each MenuEntry, DownloadTask.queryStatus returns a status object. Its
 * runtime type (record, string, task, server entry or array, boolean, integer, or null) picks both
 * the button labels in updateButtons and the press behavior in handleItemAction. The download and
 * update listeners query the status again when pressed, so the action follows the current status
 * rather than the one seen at bind time. Launching an entry with a non-empty color first posts a
 * session request, and the app launches only when the server answers retCode "0".
 */
package cn.oblarex.portol.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.oblarex.common.app.AppQuery;
import cn.oblarex.portol.PortolUtils;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.DownloadRecord;
import cn.oblarex.portol.download.DownloadTask;
import cn.oblarex.portol.download.ServerEntry;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.MenuEntry;
import cn.oblarex.portol.model.TransactBusiness;
import cn.oblarex.portol.util.INetCallBack;
import cn.oblarex.portol.util.NetWork;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.ui.ToastUtil2;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.ItemHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppMarketAdapter extends AdapterItem {

    /**
     * One NetWork instance shared by every session request from this adapter; it is created on
     * first use and reused after that.
     */
    private NetWork netWork;

    public AppMarketAdapter(Object loader, com.c.a.b.c_2[] options) {
        super(loader, options);
    }

    /**
     * Returns the installed versionCode of packageName, or -1 when AppQuery finds no application
     * info or the package manager throws NameNotFoundException.
     */
    public static int getVersionCode(Context context, String packageName){
        ApplicationInfo applicationInfo = AppQuery.getApplicationInfo(context, packageName);
        int versionCode = -1;
        if(applicationInfo != null){
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName,0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    private void launchOrDownload(final Context context, final MenuEntry entry){
        if(entry != null){
            // A non-empty color sends the launch through a server session request; otherwise the
            // app named by note is launched directly with no network call.
            if(!TextUtils.isEmpty(entry.getColor())){
                sendSessionRequest(context, PortolUtils.generateSessionId(), entry, null, true);
            }else{
                DownloadTask.launchApp(context, entry.getNote());
            }
        }
    }

    /**
     * Sets button labels and visibility from the status type. It relies on the view order fixed in
     * createView: 2 progress, 3 download, 4 update, 5 delete. A status of any type not listed here
     * leaves the views as they were.
     */
    public static void updateButtons(Context context, Object status, AppItemViewHolder holder){
        View[] views = holder.getViews();
        Button download = (Button) views[3];
        Button update = (Button) views[4];
        Button delete = (Button)views[5];
        ProgressBar progress = (ProgressBar) views[2];
        // Each known status sets the delete button, so a recycled row does not keep its previous
        // delete visibility.
        if (status instanceof DownloadRecord) {
            download.setText(R.string.download_install);
            progress.setVisibility(View.GONE);
            update.setVisibility(View.INVISIBLE);
            delete.setVisibility(View.GONE);
        } else if (status instanceof String) {
            download.setText(R.string.download_start);
            progress.setVisibility(View.GONE);
            update.setVisibility(View.INVISIBLE);
            delete.setVisibility(View.VISIBLE);
        } else if (status == null) {
            download.setText(R.string.download_download);
            progress.setVisibility(View.GONE);
            update.setVisibility(View.INVISIBLE);
            delete.setVisibility(View.GONE);
        } else if (status instanceof DownloadTask) {
            progress.setVisibility(View.VISIBLE);
            int progress1 = ((DownloadTask)status).getProgress();
            progress.setProgress(progress1);
            // reuseExisting shows update and delete next to the progress bar; for example, a task
            // at progress 40 with reuseExisting true shows the bar at 40 plus literal update and
            // launch labels.
            if(((DownloadTask)status).reuseExisting){
                update.setVisibility(View.VISIBLE);
                update.setText("更新");
                download.setText("启动");
                delete.setVisibility(View.VISIBLE);
            }else{
                update.setVisibility(View.INVISIBLE);
                download.setText("下载");
                delete.setVisibility(View.GONE);
            }
            int state = ((DownloadTask)status).getState();
            // Only state 5 changes the download label, to the restart string, overriding the label
            // set just above; with reuseExisting true and state 5 the button ends up reading
            // restart.
            if(2 != state && 5 == state){
                download.setText(R.string.download_restart);
            }
        } else if(status instanceof ServerEntry){
            update.setVisibility(View.VISIBLE);
            update.setText(R.string.download_install);
            download.setText(R.string.download_start);
            delete.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        } else if(status instanceof ServerEntry[]){
            update.setVisibility(View.VISIBLE);
            update.setText("更新");
            download.setText(R.string.download_start);
            delete.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        } else if(status instanceof Boolean){
            update.setVisibility(View.INVISIBLE);
            download.setText(R.string.download_start);
            delete.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        } else if(status instanceof Integer){
            download.setText(R.string.download_start);
            progress.setVisibility(View.GONE);
            update.setVisibility(View.INVISIBLE);
            delete.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the current AppState session id, the region and the new token to the add-session
     * endpoint. A menu click takes app id and type from the entry with func id "0"; otherwise they
     * are read from transact, which must then be non-null.
     */
    private void sendSessionRequest(Context context, String sessionId, MenuEntry entry, TransactBusiness transact, boolean isMenuClick){
        Map<String, String> params=new HashMap<String, String>();
        params.put("sessionId", AppState.sessionId);
        params.put("tokenId", sessionId);
        params.put("region_id", AppState.regionId);
        if(isMenuClick){
            params.put("app_id", entry.getTaskId());
            params.put("func_id", "0");
            params.put("app_type", entry.getTag());
        }else{
            params.put("app_id", transact.getClientId());
            params.put("func_id", transact.getFuncId());
            params.put("app_type", transact.getLinkType());
        }
        // Closes any earlier post on the shared instance before reusing it; the instance is only
        // constructed on the first call.
        if(netWork != null){
            netWork.closePost();
        }else{
            netWork = new NetWork();
        }
        String serviceUrl = RequestUrl.CHECK_SERVER + RequestUrl.ADDSESSIONID;
        netWork.startPost(context, serviceUrl, params, true, new INetCallBack() {
            @Override
            public void onComplete(String results) {
                // An empty response, an empty JSON object, a retCode other than "0" and any parse
                // error all end without launching; exceptions are only printed.
                if(!TextUtils.isEmpty(results)){
                    try {
                        JSONObject jsonObe=new JSONObject(results);
                        if(jsonObe.length()>0) {
                            String code = jsonObe.getString("retCode");
                            if("0".equals(code)){
                                // On success, a menu click launches through PortolUtils with the
                                // entry's note, color, tag and name when color is set, and falls
                                // back to DownloadTask.launchApp otherwise.
                                if(isMenuClick){
                                    if(!TextUtils.isEmpty(entry.getColor())){
                                        PortolUtils.launchApp(context, entry.getNote(), entry.getColor(), "0", entry.getTag(), entry.getName(), new HashMap<String, String>());
                                    }else{
                                        DownloadTask.launchApp(context, entry.getNote());
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 初始化组件
     */
    @Override
    public View createView(final Context context, int position, Object entryModel) {
        final MenuEntry entry = (MenuEntry) entryModel;
        // Status is read here only to set the initial button state; the download and update
        // listeners query it again when pressed.
        final Object status = DownloadTask.queryStatus(context, entry.getTaskId(), entry.getSortOrder(),
                entry.getNote(), entry.getTag());
        View view = LayoutInflater.from(context).inflate(R.layout.app_market_item, null);
        ImageView iv = (ImageView) view.findViewById(R.id.ivIcon);
        com.c.a.b.d_2.a().a(entry.getIcon(), iv, getOptions()[0]);
        TextView name = (TextView) view.findViewById(R.id.tvName);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.pb);
        final Button download = (Button) view.findViewById(R.id.btnDownLoad);
        final Button update = (Button) view.findViewById(R.id.btnUpdate);
        final Button delete = (Button) view.findViewById(R.id.btnDelete);
        TextView dnNumber = (TextView) view.findViewById(R.id.tvCount);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        // The order of views passed here fixes the indexes read by bindView, updateButtons and
        // handleItemAction: 0 icon, 1 name, 2 progress, 3 download, 4 update, 5 delete, 6 count, 7
        // rating.
        final AppItemViewHolder holder = new AppItemViewHolder(iv, name,progress,download,update,delete,dnNumber, ratingBar);
        holder.setAppId(entry.getTaskId());
        holder.setCategory(entry.getState());
        holder.setState(entry.getSortOrder());
        updateButtons(context, status, holder);
        // Stored as the tag so that bindView can reuse the holder instead of looking up the views
        // again.
        view.setTag(holder);
        name.setText(entry.getName());
        // The badge is shown as a number followed by a literal suffix; for example, badge 12 shows
        // 12 with the suffix appended.
        dnNumber.setText(entry.getBadge() + "次下载");
        // The hint must parse as a float or Float.valueOf throws; for example, "3.5" shows three
        // and a half stars.
        ratingBar.setRating(Float.valueOf(entry.getHint()));
        // The download and update buttons share handleItemAction and differ only in the isUpdate
        // flag, which matters only for server entry statuses.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object status1 = DownloadTask.queryStatus(context, entry.getTaskId(), entry.getSortOrder(),
                        entry.getNote(), entry.getTag());
                handleItemAction(context, status1, holder, entry, false);
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object status1 = DownloadTask.queryStatus(context, entry.getTaskId(), entry.getSortOrder(),
                        entry.getNote(), entry.getTag());
                handleItemAction(context, status1, holder, entry, true);
            }
        });
        // Delete asks the system to uninstall the package named by note, using an ACTION_DELETE
        // intent with a package: URI.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri packageUri = Uri.parse("package:"+entry.getNote());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageUri);
                context.startActivity(uninstallIntent);
            }
        });
        return view;
    }

    /**
     * 绑定组件
     */
    @Override
    public void bindView(final Context context, int position, View view, Object entryModel) {
        final MenuEntry entry = (MenuEntry) entryModel;
        final Object status = DownloadTask.queryStatus(context, entry.getTaskId(), entry.getSortOrder(),
                entry.getNote(), entry.getTag());
        // Assumes the view came from createView, whose tag is an AppItemViewHolder; any other tag
        // fails the cast.
        final AppItemViewHolder holder = (AppItemViewHolder) view.getTag();
        holder.setAppId(entry.getTaskId());
        holder.setCategory(entry.getState());
        holder.setState(entry.getSortOrder());
        View[] vObejects = holder.getViews();
        ImageView iv = (ImageView) vObejects[0];
        com.c.a.b.d_2.a().a(entry.getIcon(), iv, getOptions()[0]);
        TextView name = (TextView) vObejects[1];
        final ProgressBar progress = (ProgressBar) vObejects[2];
        final Button download = (Button) vObejects[3];
        final Button update = (Button) vObejects[4];
        final Button delete = (Button) vObejects[5];
        TextView dnNumber = (TextView) vObejects[6];
        RatingBar ratingBar = (RatingBar) vObejects[7];
        name.setText(entry.getName());
        dnNumber.setText(entry.getBadge() + "次下载");
        ratingBar.setRating(Float.valueOf(entry.getHint()));
        // Buttons are refreshed from the current status on every bind, because the recycled row
        // may have shown another entry before.
        updateButtons(context, status, holder);
        // Listeners are replaced on every bind so that the captured entry and holder match the
        // row's current item.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object status1 = DownloadTask.queryStatus(context, entry.getTaskId(), entry.getSortOrder(),
                        entry.getNote(), entry.getTag());
                handleItemAction(context, status1, holder, entry, false);
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object status1 = DownloadTask.queryStatus(context, entry.getTaskId(), entry.getSortOrder(),
                        entry.getNote(), entry.getTag());
                handleItemAction(context, status1, holder, entry, true);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri packageUri = Uri.parse("package:"+entry.getNote());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageUri);
                context.startActivity(uninstallIntent);
            }
        });
    }

    /**
     * Dispatches a press by status type. A DownloadRecord installs or re-downloads its file, and
     * null starts a download. A running task only shows a toast. String, boolean and integer
     * statuses go to launchOrDownload. When a download callback reports success, the progress bar
     * at index 2 is shown and reset to 0.
     */
    public void handleItemAction(final Context context, Object status, ItemHolder holder, final MenuEntry entry, boolean isUpdate){
        View[] objs = holder.getViews();
        final ProgressBar pb_progress = (ProgressBar) objs[2];
        if (status instanceof DownloadRecord) {
            DownloadRecord record = (DownloadRecord)status;
            DownloadTask.installOrRedownload(context, record.getPackageName(), record.getFilePath(), record.getTaskId());
        } else if (status instanceof String) {
            launchOrDownload(context, entry);
        } else if (status == null) {
            DownloadTask.download(context, entry, new DownloadTask.DownloadCallback() {
                @Override
                public void onSucceed() {
                    pb_progress.setVisibility(View.VISIBLE);
                    pb_progress.setProgress(0);
                }

                @Override
                public void onFail() {
                }
            });
        } else if (status instanceof DownloadTask) {
            ToastUtil2.show(context, "正在下载");
            DownloadTask task = (DownloadTask)status;
            int mProgress = task.getProgress();
            int state = task.getState();
        } else if(status instanceof ServerEntry){
            ServerEntry serverEntry = (ServerEntry) status;
            if(isUpdate){
                // The update button on a single server entry passes its url, remark and name in
                // the positions where the record branch passes package name, file path and task
                // id.
                DownloadTask.installOrRedownload(context, serverEntry.getUrl(), serverEntry.getRemark(), serverEntry.getName());
            }else{
                launchOrDownload(context, entry);
            }
        } else if(status instanceof ServerEntry[]){
            ServerEntry serverEntry = ((ServerEntry[]) status)[0];
            // Level 3 is set on the entry before either button's action runs, so the following
            // download or launch sees the changed entry.
            entry.setLevel(3);
            if(isUpdate){
                DownloadTask.download(context, entry, new DownloadTask.DownloadCallback() {
                    @Override
                    public void onSucceed() {
                        pb_progress.setVisibility(View.VISIBLE);
                        pb_progress.setProgress(0);
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }else{
                launchOrDownload(context, entry);
            }
        }  else if (status instanceof Integer || status instanceof Boolean) {
            launchOrDownload(context, entry);
        }
    }
}
