/*
 * Queues byte records for named Kinesis streams in a local folder and uploads them when asked. The
 * constructor builds Cognito credentials from the shared Values settings, makes sure the
 * Evrorex/Kin folder exists under the app's files directory, and gives both to a KinesisRecorder.
 * saveRecord only writes to that folder; nothing is sent until submit runs.
 */
package com.evrorex.biblimags.analytics;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.dci.evrorex.utils.Values;
import com.evrorex.biblimags.utils.DebugLog;

import java.io.File;

public class KinesisEventRecorder {
    private KinesisRecorder recorder;
    private Values config = null;

    public KinesisEventRecorder(Context context) {

        if (config == null) {
            config = Values.getInstance();
        }

        // Only the unauthenticated role is passed (the authenticated one is null), and the
        // identity pool is reached through EU_WEST_1.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                config.getCognitoAccountId(),
                config.getCognitoIdentityPoolId(),
                config.getCognitoUnauthRoleArn(),
                null,
                Regions.EU_WEST_1
        );

        File directory;
        String rootFolder = context.getFilesDir().getAbsolutePath();
        // mkdirs also creates any missing parent folders, so a fresh install gets the whole
        // Evrorex/Kin path.
        directory = new File(rootFolder + "/Evrorex/Kin/");
        if (!directory.exists())
            directory.mkdirs();

        // Records are stored in this folder and delivered to streams in AP_SOUTHEAST_1, using the
        // Cognito credentials above.
        recorder = new KinesisRecorder(
                directory,
                Regions.AP_SOUTHEAST_1,
                credentialsProvider
        );
    }

    public void saveRecord(final byte[] data, final String streamName) {
        recorder.saveRecord(data, streamName);
    }

    /**
     * submitAllRecords sends every queued record over the network, so this blocks until the upload
     * finishes or fails.
     */
    public void submit() {
        DebugLog.logInfo("kinesis@@@","Going to submit@@@");
        recorder.submitAllRecords();
    }
}
