/*
 * Maps a Command's name to a new fragment instance and hands the command to it through
 * setSerializable. Each call creates a fresh fragment and caches nothing. A null command or an
 * unrecognised name yields a plain empty Fragment that never receives the command. The name
 * "video" yields null, so callers must handle a null result.
 */
package cn.oblarex.portol.ui;

import android.support.v4.app.Fragment;

import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.ui.fragment.AboutFragment;
import cn.oblarex.portol.ui.fragment.AchievementContentFragment;
import cn.oblarex.portol.ui.fragment.AchievementDailyLogFragment;
import cn.oblarex.portol.ui.fragment.AddGenericContentFragment;
import cn.oblarex.portol.ui.fragment.AppDetailCommentFragment;
import cn.oblarex.portol.ui.fragment.AppDetailDescribeFragment;
import cn.oblarex.portol.ui.fragment.AppDetailFragment;
import cn.oblarex.portol.ui.fragment.AppMarketFragment;
import cn.oblarex.portol.ui.fragment.AuthenticFragment;
import cn.oblarex.portol.ui.fragment.Html5Fragment;
import cn.oblarex.portol.ui.fragment.MessageCenterFragment;
import cn.oblarex.portol.ui.fragment.PersionInfoFragment;
import cn.oblarex.portol.ui.fragment.SettingFragment;
import cn.oblarex.portol.ui.fragment.VersionHistoryFragment;

public final class FragmentFactory {

    public static Fragment createFragment(Command model){
        Fragment fragment = null;
        String id = null;
        // A null model leaves id null, so every equals check below fails and the plain Fragment
        // branch is taken.
        if(model != null){
            id = model.getName();
        }
        if("AchievementContent".equals(id)){
            // Only this fragment takes a constructor argument, which is the command's enabled
            // flag.
            fragment = new AchievementContentFragment(model.isEnabled());
            ((AchievementContentFragment)fragment).setSerializable(model);
        }else if("AchievementDailyLog".equals(id)){
            fragment = new AchievementDailyLogFragment();
            ((AchievementDailyLogFragment)fragment).setSerializable(model);
        }else if("video".equals(id)){

        }else if("AppMarket".equals(id)){
            fragment = new AppMarketFragment();
            ((AppMarketFragment)fragment).setSerializable(model);
        }else if("about".equals(id)){
            fragment = new AboutFragment();
            ((AboutFragment)fragment).setSerializable(model);
        }else if("AddGenericContent".equals(id)){
            fragment = new AddGenericContentFragment();
            ((AddGenericContentFragment)fragment).setSerializable(model);
        }else if("systemsetting".equals(id)) {
            fragment = new SettingFragment();
            ((SettingFragment) fragment).setSerializable(model);
        }else if("AppDetail".equals(id)) {
            fragment = new AppDetailFragment();
            ((AppDetailFragment) fragment).setSerializable(model);
        }else if("AppDetailDescribe".equals(id)) {
            fragment = new AppDetailDescribeFragment();
            ((AppDetailDescribeFragment) fragment).setSerializable(model);
        }else if("AppDetailComment".equals(id)) {
            fragment = new AppDetailCommentFragment();
            ((AppDetailCommentFragment) fragment).setSerializable(model);
        }else if("messageCenter".equals(id)) {
            fragment = new MessageCenterFragment();
            ((MessageCenterFragment) fragment).setSerializable(model);
        }else if("Html5".equals(id)) {
            fragment = new Html5Fragment();
            ((Html5Fragment) fragment).setSerializable(model);
        }else if("Authentic".equals(id)) {
            fragment = new AuthenticFragment();
            ((AuthenticFragment) fragment).setSerializable(model);
        }else if("VersionHistory".equals(id)) {
            fragment = new VersionHistoryFragment();
            ((VersionHistoryFragment) fragment).setSerializable(model);
        }else if("persionBaseInfo".equals(id)) {
            fragment = new PersionInfoFragment();
            ((PersionInfoFragment) fragment).setSerializable(model);
        }else if("announcement".equals(id)) {
            // "announcement" uses MessageCenterFragment, the same class as "messageCenter"; only
            // the command passed in differs.
            fragment = new MessageCenterFragment();
            ((MessageCenterFragment) fragment).setSerializable(model);
        }else{
            // Fallback for unknown names: an empty Fragment with no command set on it.
            fragment = new Fragment();
        }
        return fragment;
    }
}
