/*
 * Row holder for the app market list. It keeps the row's views through the base holder and adds
 * the app id, category and state, which the adapter copies from each entry when a row is created
 * or rebound.
 */
package cn.oblarex.portol.ui;

import android.view.View;

import cn.oblarex.ui.adapter.ItemHolder;

public class AppItemViewHolder extends ItemHolder {

    private String appId;
    private int category;
    private int state;

    public AppItemViewHolder(){}

    public AppItemViewHolder(View... vObejects) {
        super(vObejects);
    }

    public String getAppId(){
        return appId;
    }

    public void setCategory(int category){
        this.category = category;
    }

    public void setAppId(String appId){
        this.appId = appId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public View[] getViews() {
        return super.getViews();
    }
}
