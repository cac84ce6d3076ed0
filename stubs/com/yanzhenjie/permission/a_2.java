// Stand-in for the runtime-permission library's (obfuscated) entry point: checks permissions and
// asks for the missing ones. With an Activity the system dialog is shown through a headless
// fragment and the answer goes to the d_2 listener; with any other Context nothing can be asked,
// so the missing permissions are reported denied.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class a_2 {
    private static final int REQUEST_CODE = 100;

    /** true when every permission is granted. */
    public static boolean a(Context context, String... permissions) {
        return a(context, Arrays.asList(permissions));
    }

    public static boolean a(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Request a(Context context) {
        return new Request(context);
    }

    public static class Request {
        private final Context context;
        private final List<String> permissions = new ArrayList<String>();
        private d_2 listener;

        Request(Context context) {
            this.context = context;
        }

        public Request a(String[]... groups) {
            for (String[] group : groups) {
                permissions.addAll(Arrays.asList(group));
            }
            return this;
        }

        public Request a(d_2 listener) {
            this.listener = listener;
            return this;
        }

        /** Starts the request. */
        public void a() {
            final List<String> missing = new ArrayList<String>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty() && context instanceof Activity) {
                AskFragment fragment = new AskFragment();
                fragment.request = this;
                fragment.missing = missing.toArray(new String[0]);
                ((Activity) context).getFragmentManager().beginTransaction()
                        .add(fragment, AskFragment.class.getName()).commitAllowingStateLoss();
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    report(missing);
                }
            });
        }

        void report(List<String> denied) {
            if (listener == null) {
                return;
            }
            if (denied.isEmpty()) {
                listener.a(REQUEST_CODE, permissions);
            } else {
                listener.b(REQUEST_CODE, denied);
            }
        }
    }

    /** Asks the system for the missing permissions and reports the answer. */
    public static class AskFragment extends Fragment {
        Request request;
        String[] missing;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> denied = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.report(denied);
        }
    }
}
