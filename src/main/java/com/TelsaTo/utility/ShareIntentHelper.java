/*
 * Opens a share chooser listing every app that can take the given intent's action and MIME type,
 * with one explicit copy of the intent per app. Matching activities come from PackageManager,
 * entries whose label is "Dysk" are skipped, and each kept activity gets a clone of the caller's
 * intent aimed at its package and class.
 */
package com.TelsaTo.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.TelsaTo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 공유 가능한 앱 목록으로 공유하기 선택 화면을 띄운다.
 *
 */
public class ShareIntentHelper {
    // 공유 앱 패키지별 순번
    public static final Map<String, Integer> PREFERRED_SHARE_PACKAGES = new HashMap<>();

    static {
        PREFERRED_SHARE_PACKAGES.put("com.google.android.apps.docs", 0);
        PREFERRED_SHARE_PACKAGES.put("com.facebook.katana", 1);
        PREFERRED_SHARE_PACKAGES.put("com.twitter.android", 2);
        PREFERRED_SHARE_PACKAGES.put("com.google.android.apps.plus", 3);
        PREFERRED_SHARE_PACKAGES.put("com.google.android.email", 4);
        PREFERRED_SHARE_PACKAGES.put("com.google.android.gm", 5);
        PREFERRED_SHARE_PACKAGES.put("com.android.mms", 6);
        PREFERRED_SHARE_PACKAGES.put("com.whatsapp", 7);
    }

    // 공유하기 선택 화면 시작하기
    public static void startShareChooser(final Context context,
                                         Intent intent,
                                         PackageManager packageManager,
                                         String packageName,
                                         String className) {
        // Stays null when no activity matches or all are filtered out, and nothing is started
        // then.
        Intent finalIntent = null;
        List<Intent> targetShareIntents = new ArrayList<>();
        List<Map<String, String>> selectedIntentList = new ArrayList<>();
        // The query uses only the action and type, so those two decide which apps match; the full
        // intent with its extras is cloned later for each target.
        Intent shareIntent = new Intent(intent.getAction());
        shareIntent.setType(intent.getType());
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, 0);

        if (!resInfo.isEmpty()) {
            // "Dysk" 라벨 항목은 제외한다.
            for (ResolveInfo resolveInfo : resInfo) {
                // The match is on the exact label loadLabel returns, so it depends on the device
                // language.
                if (String.valueOf(resolveInfo.activityInfo.loadLabel(packageManager)).equals("Dysk")) {
                    continue;
                }

                Map<String, String> intentItem = new HashMap<>();
                intentItem.put("packageName", resolveInfo.activityInfo.packageName);
                intentItem.put("className", resolveInfo.activityInfo.name);
                intentItem.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(packageManager)));
                selectedIntentList.add(intentItem);
            }

            if (!selectedIntentList.isEmpty()) {
                for (Map<String, String> intentItem : selectedIntentList) {
                    // Cloning keeps the caller's extras, data and flags in every target, and
                    // setClassName then makes each one explicit.
                    Intent targetIntent = (Intent) intent.clone();
                    targetIntent.setPackage(intentItem.get("packageName"));
                    targetIntent.setClassName(intentItem.get("packageName"), intentItem.get("className"));
                    targetShareIntents.add(targetIntent);
                }

                // The last target becomes the chooser's main intent and the rest go in as initial
                // intents, so all of them appear as choices. Example: with targets A, B and C, the
                // chooser wraps C and EXTRA_INITIAL_INTENTS holds A and B.
                finalIntent = Intent.createChooser(targetShareIntents.remove(targetShareIntents.size() - 1),
                        context.getString(R.string.main_recommend));
                finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS
                        , targetShareIntents.toArray(new Parcelable[]{}));
            }
        }

        if (finalIntent != null) {
            // The chooser carries no FLAG_ACTIVITY_NEW_TASK, so the context passed in needs to be
            // an Activity.
            context.startActivity(finalIntent);
        }
    }
}
