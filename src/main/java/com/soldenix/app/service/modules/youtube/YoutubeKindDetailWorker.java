/*
 * Collects the channel and playlist details of every YouTube sub-module. It groups the sub-modules
 * by API URL and by channel or playlist, makes one fetchKinds call per group with all of that
 * group's ids, and matches each returned item back to its sub-modules by id. All kind rows are
 * written in a single insert at the end.
 */
package com.soldenix.app.service.modules.youtube;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soldenix.app.MyApplication;
import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.service.modules.video.VideoPosts;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import modules.SubModuleEntry;
import modules.YoutubeKind;

/**
 * Stores the details (title, description, picture) of the channels and playlists of the YouTube
 * sub-modules, one kind row per sub-module, asking each API for its ids in one call. Enqueued
 * once per module definition as "kind_update_work".
 */
public class YoutubeKindDetailWorker extends Worker {

    public YoutubeKindDetailWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        AppDatabase database = ((MyApplication) getApplicationContext()).getRepository().database;
        // the sub-modules by API and kind of list
        Map<String, List<SubModuleEntry>> groups = new LinkedHashMap<>();
        for (SubModuleEntry entry : database.subModuleDao().getByType(VideoPosts.TYPE_YOUTUBE)) {
            // The key joins the channel flag and the API URL. Channels and playlists on one URL,
            // for example, form two groups and so two calls.
            String key = (entry.isChannel == 1) + " " + entry.apiUrl;
            // LinkedHashMap keeps the groups in the order their first entry appears, so the calls
            // follow sub-module order.
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<>());
            }
            groups.get(key).add(entry);
        }
        try {
            List<YoutubeKind> kinds = new ArrayList<>();
            for (List<SubModuleEntry> entries : groups.values()) {
                List<String> ids = new ArrayList<>();
                for (SubModuleEntry entry : entries) {
                    ids.add(entry.uniqueId);
                }
                // Each group is created together with its first entry, so it is never empty. Every
                // entry in it shares apiUrl and isChannel, which lets the first one stand for the
                // whole group.
                SubModuleEntry first = entries.get(0);
                for (JSONObject item : YoutubeSource.fetchKinds(first.apiUrl, ids, first.isChannel == 1)) {
                    for (SubModuleEntry entry : entries) {
                        // Items are matched by id, not by position. An id the API leaves out gets
                        // no row, and two sub-modules with the same id in one group each get their
                        // own row.
                        if (item.optString("id").equals(entry.uniqueId)) {
                            // The kind row takes the sub-module's id, which links the details to
                            // that sub-module.
                            kinds.add(YoutubeSource.toKind(entry.id, item));
                        }
                    }
                }
            }
            // Nothing is written until every group has been fetched. A single failed call throws
            // before this line and stores no rows at all.
            database.youtubeKindDao().insertAll(kinds);
            return Result.success();
        } catch (Exception e) {
            return Result.failure();
        }
    }
}
