/*
 * Manages product images. It lists stored ProductSummary rows and downloads a summary's image URL
 * into a mobile_images folder under the injected storage directory. It also offers a fixed list of
 * bundled drawable URIs. A download writes the file, stores its file URI on the same
 * ProductSummary and emits that object; an IOException is reported to the crash reporter and
 * emitted as an error.
 */
package app.account;

import android.net.Uri;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.auth.ProductSummary;
import tended.tended.database.TendedDatabase;
import tended.tended.database.dao.TaskDao;
import tended.tended.utils.UriFile;

public class ImageDownloader {

    private TaskDao dao;
    private File imagesFolder;
    private UriFile storageDirectory;

    /**
     * Package-private, so code outside this package builds it through ImageDownloaderFactory. The
     * folder path is fixed here, but the folder is created only on the first download.
     */
    ImageDownloader(UriFile storageDirectory, TendedDatabase db) {
        dao = db.reminderDao();
        this.storageDirectory = storageDirectory;
        imagesFolder = new File(this.storageDirectory, "mobile_images/");
    }

    public Flowable<List<ProductSummary>> getAllImages() {
        return dao.getAll();
    }

    /**
     * All HTTP and file work runs synchronously on the subscribing thread, so subscribe on a
     * background scheduler; Android rejects network access on the main thread. The passed image is
     * modified in place.
     */
    public Single<ProductSummary> downloadImage(final ProductSummary image) {
        return Single.create(
            new SingleOnSubscribe<ProductSummary>() {
                @Override
                public void subscribe(SingleEmitter<ProductSummary> emitter) {
                    HttpURLConnection c = null;
                    try {
                        // mkdir creates only the last folder, so the storage directory itself must
                        // already exist.
                        if(!imagesFolder.exists() && !imagesFolder.mkdir()) {
                            throw new IOException("Mobile images "
                                    + "folder could not be created");
                        }
                        //Mobile image file naming convention
                        String fileName = String.format("mobile_image_%s", image.getId());
                        // One file per image id, so downloading the same id again replaces the
                        // earlier file.
                        File imageFile = new File(imagesFolder, fileName);
                        //An existing file is deleted before it is downloaded again
                        if(imageFile.exists() && !imageFile.delete()) {
                            throw new IOException("Mobile image file exist"
                                    + "s and couldn't be deleted");
                        }
                        URL url = new URL(image.getUrl());
                        c = (HttpURLConnection) url.openConnection();
                        // getContentLength returns -1 when the server sends no Content-Length, for
                        // example with chunked transfer.
                        int fileSize = c.getContentLength();
                        DataInputStream dataInputStream =
                                new DataInputStream(c.getInputStream());
                        byte[] buffer;
                        // With an unknown length the body is read in 8192-byte chunks until end of
                        // stream. With a known length, readFully reads exactly that many bytes and
                        // throws EOFException, an IOException, if the stream ends early.
                        if (fileSize < 0) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            byte[] chunk = new byte[8192];
                            int n;
                            while ((n = dataInputStream.read(chunk)) != -1) {
                                bytes.write(chunk, 0, n);
                            }
                            buffer = bytes.toByteArray();
                        } else {
                            // A Content-Length of 0 gives an empty buffer, and an empty file is
                            // written.
                            buffer = new byte[fileSize];
                            dataInputStream.readFully(buffer);
                        }
                        dataInputStream.close();
                        DataOutputStream dataOutputStream = new DataOutputStream(
                                new FileOutputStream(imageFile));
                        // The whole image is held in memory before anything is written to disk.
                        dataOutputStream.write(buffer);
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        image.setIconUri(Uri.fromFile(imageFile));
                        emitter.onSuccess(image);
                    }
                    catch (IOException e2) {
                        app.logging.CrashReporter.error(new RuntimeException(
                                "Failed to download mobile image file", e2));
                        emitter.onError(e2);
                    }
                    finally {
                        // Runs on success and on failure, releasing the connection in both cases.
                        if (c != null) {
                            c.disconnect();
                        }
                    }
                }
            }
        );
    }

    /**
     * Copies into an ArrayList because Arrays.asList is fixed-size, so subscribers get a list they
     * can add to or remove from. The Flowable emits it once and completes.
     */
    public Flowable<List<Uri>> getDefaultImageUris() {
        return Flowable.<List<Uri>>just(
                new ArrayList<>(Arrays.asList(
                        Uri.parse("android.resource://tended.tended/drawable/fw_animal"),
                        Uri.parse("android.resource://tended.tended/drawable/fw_climbing"),
                        Uri.parse("android.resource://tended.tended/drawable/fw_cycling"),
                        Uri.parse("android.resource://tended.tended/drawable/fw_extreme"),
                        Uri.parse("android.resource://tended.tended/drawable/fw_swimming"),
                        Uri.parse("android.resource://tended.tended/drawable/fw_working"),
                        Uri.parse("android.resource://tended.tended/drawable/fw_working"),
                        Uri.parse("android.resource://tended.tended/drawable/fw_working")
                )));
    }
}
