/*
 * Offers two actions. One button opens a web page with ACTION_VIEW. The other button empties a
 * cache folder, copies a bundled asset into private internal storage and then into that folder,
 * and hands the copy to any app that handles its MIME type. The copy runs in a Handler post after
 * prepareCacheDir, so each tap normally starts from an empty folder and writes a fresh file.
 */
package com.ixrarex.vanilla.screens;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ixrarex.vanilla.R;
import com.ironsource.mediationsdk.IronSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Objects;

public class MainThree2 extends AppCompatActivity{


    private Button moreAppsButton, installButton;

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    /**
     * Copies the whole file through FileChannel.transferTo, from position 0 up to the source size.
     * FileOutputStream creates the destination or truncates it first.
     */
    public void copyFile(File origenArchivo, File destinoArchivo) throws IOException {

        FileInputStream fisEntrada = new FileInputStream(origenArchivo);
        FileOutputStream fosSalida = new FileOutputStream(destinoArchivo);

        FileChannel fcEntrada, fcSalida;
        fcEntrada = fisEntrada.getChannel();
        fcSalida = fosSalida.getChannel();

        fcEntrada.transferTo(0, fcEntrada.size(), fcSalida);

        fisEntrada.close();
        fosSalida.close();

    }

    /**
     * Clears only the direct children of dir, along with the internal-storage copy, when dir
     * exists, or creates dir when it does not. Afterwards the cache file normally does not exist.
     */
    private void prepareCacheDir(File dir) {
        if (dir.exists()) {
            // dir.list() returns null when dir is not a readable directory, and requireNonNull
            // then throws NullPointerException.
            if (Objects.requireNonNull(dir.list()).length > 0) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
            // Removes the earlier copy; the copy below writes this file afresh in any case.
            File file = new File(getFilesDir(), "devapgame.mcaddon");
            if (file.exists()) {
                file.delete();
            }
        } else {
            dir.mkdirs();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_three2);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        moreAppsButton = findViewById(R.id.idbuttoninstalladdona);
        installButton = findViewById(R.id.dif94);

        moreAppsButton.setOnClickListener(v ->{
            Intent target = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio");

            target.setData(uri);

            startActivity(target);
        });

        installButton.setOnClickListener(v->{

            // A subfolder of the app's cache directory, cleared on every tap.
            final File cache_dir = new File(getCacheDir(), "addonfile");

            prepareCacheDir(cache_dir);

            // The posted work runs on this thread's queue after the click handler returns.
            new Handler().post(() -> {

                File cache_file = new File(cache_dir + "/devapgame.mcaddon");

                // Right after prepareCacheDir this is normally false, so the copy branch runs.
                if (!cache_file.exists()) {
                    File add_file = new File(getFilesDir(), "devapgame.mcaddon");
                    AssetManager assetManager = getAssets();

                    try {
                        // The asset has the same name as the target file. It is copied into
                        // private internal storage first, and any failure there is swallowed.
                        InputStream in = assetManager.open(add_file.getName());
                        OutputStream out = openFileOutput(add_file.getName(), Context.MODE_PRIVATE);
                        copyStream(in, out);
                        in.close();
                        out.flush();
                        out.close();
                    } catch (Exception ignored) {
                    }

                    cache_file = new File(cache_dir + "/" + add_file.getName());

                    try {
                        copyFile(add_file, cache_file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                if (cache_file.exists()) {

                    Intent addonIntent =
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(
                                            FileProvider.getUriForFile(
                                                    this, getPackageName() + ".provider", cache_file),
                                            "application/mcaddon")
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    : new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(Uri.fromFile(cache_file), "application/mcaddon");

                    try {
                        // Any failure to start, such as no installed app handling this type, is
                        // caught and shown as the toast.
                        startActivity(addonIntent);
                    } catch (Exception exception) {
                        Toast.makeText(
                                this,
                                "Minecraft not found installed",
                                Toast.LENGTH_LONG).show();

                    }

                }

            });

        });

    }

    private void copyStream(InputStream in, OutputStream out) throws IOException {

        // Reads into a 1024-byte buffer until read returns -1, and writes only the count actually
        // read each time.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Starts MainOne explicitly, whatever screen lies below in the back stack.
        startActivity(new Intent(MainThree2.this, MainOne.class));
        finish();
    }

}
