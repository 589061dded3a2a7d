// Stand-in for AWS's KinesisRecorder (aws-android-sdk-kinesis, not served), not that library: it keeps
// the records in a file of the folder it is given, as the real recorder does, but there is no Kinesis
// stream here, so submitAllRecords moves them to a second file of that folder, which plays the stream.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import android.util.Base64;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class KinesisRecorder {
    private static final String RECORDS_FILE = "kinesis_records";

    private static final String STREAM_FILE = "kinesis_stream";

    private final File recordsFile;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
        if (directory == null || credentialsProvider == null || region == null) {
            throw new IllegalArgumentException("You must pass a non-null credentials provider, region, and directory");
        }
        this.recordsFile = new File(directory, RECORDS_FILE);
    }

    /** Queues one record for the stream: one line "stream<TAB>base64 data" in the records file. */
    public synchronized void saveRecord(byte[] data, String streamName) {
        // No storage limit is applied in this stub, so records are never dropped or refused for
        // size, while the real recorder's config sets a maximum storage size.
        if (data == null || streamName == null) throw new IllegalArgumentException("data and streamName must not be null");
        recordsFile.getParentFile().mkdirs();
        try (Writer out = new FileWriter(recordsFile, true)) {
            out.write(streamName + "\t" + Base64.encodeToString(data, Base64.NO_WRAP) + "\n");
        } catch (IOException e) {
            throw new RuntimeException("Error writing record", e);
        }
    }

    /** Sends the queued records: appended to the stream file, then removed from the queue. */
    public synchronized void submitAllRecords() {
        File stream = new File(recordsFile.getParentFile(), STREAM_FILE);
        try (Writer out = new FileWriter(stream, true)) {
            if (recordsFile.exists()) out.write(new String(java.nio.file.Files.readAllBytes(recordsFile.toPath()), "UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException("Error sending records", e);
        }
        recordsFile.delete();
    }
}
