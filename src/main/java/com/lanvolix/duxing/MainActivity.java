/*
 * Startup screen that asks a server whether a newer JavaScript bundle zip exists, downloads and
 * unpacks it into the app's files directory, and then hands off to RNDynamicActivity. onCreate
 * stores launch parameters in the shared "data" preferences and starts checkBundleUpdate. Every
 * network path, success or failure, ends in toRnActivity. The useAssets field carries the outcome:
 * it turns false only when a local bundle newer than the built-in version is found or a fresh zip
 * unpacks without error. It is then sent as an intent extra that DispatchDelegate uses to pick the
 * bundle.
 */
package com.lanvolix.duxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.lanvolix.duxing.util.IOUtil;
import com.lanvolix.duxing.util.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Default server base. A non-empty HOST value in the data preferences replaces it in onCreate,
     * and it must end with a slash because api appends a path directly.
     */
    private String HOST = "https://census-api.example/";

    private String api = "";
    private ProgressBar progressBar;
    /**
     * Starts true, so the packaged bundle is used unless a newer local one is confirmed.
     */
    private boolean useAssets = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        SharedPreferences dataPreferences = MainActivity.this.getSharedPreferences("data", MODE_PRIVATE);
        String url = dataPreferences.getString("HOST", "");
        if(url != null && url.length() > 0) {
            HOST = url;
        }
        api = HOST + "system/appEdition/checkVersionZip";

        //跳转过来的code
        String code = getIntent().getStringExtra("code");
        // An oid of 0 counts as absent and leaves the stored value unchanged; any other value is
        // saved as a string.
        int oid = getIntent().getIntExtra("oid", 0);
        if(oid != 0) {
            SharedPreferences.Editor preferences = MainActivity.this.getSharedPreferences("data", MODE_PRIVATE).edit();
            preferences.putString("oid", "" + oid);
            preferences.commit();
        }
        // The extra takes priority. Only when it is empty is code taken from a deep-link URI query
        // parameter: a link ending in ?code=abc stores abc.
        if(code == null || code.length() == 0) {
            Uri uri = getIntent().getData();
            if(uri != null) {
                code = uri.getQueryParameter("code");
            }
        }
        if(null != code && code.length() > 0) {
            SharedPreferences.Editor preferences = MainActivity.this.getSharedPreferences("data", MODE_PRIVATE).edit();
            preferences.putString("code", code);
            preferences.commit();
        }
        progressBar = findViewById(R.id.progress_down);
        Log.e("21122014", progressBar.toString());
        checkBundleUpdate();
    }

    @Override
    protected void onPause() {
        this.overridePendingTransition(0, 0);
        super.onPause();
    }

    private void updateProgress(final int progress) {
        // Posts to the main looper because progress arrives on OkHttp's background thread, and
        // views may only be touched on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    private void checkBundleUpdate() {
        // bundle的初始版本号
        int bundle_version = Integer.parseInt(getString(R.string.bundle_version));
        String bundleVersionInfo = getVersionFromBundle();
        // Example: a resource bundle_version of 3 and a version file with the matching apkVersion
        // and bundleVersion 5 give zipVersionCode=5 and useAssets false. A bundleVersion of 2
        // keeps 3 and the packaged bundle.
        if(bundleVersionInfo != null) {
            try {
                JSONObject versionInfo = new JSONObject(bundleVersionInfo);
                // 安装包版本号匹配，防止bundle包错误
                if(versionInfo.getInt("apkVersion") == 20230709) {
                    // 取bundle的实际版本号和代码中的bundle版本号最大值
                    int dataBundleVersion = versionInfo.getInt("bundleVersion");
                    if(dataBundleVersion > bundle_version) {
                        bundle_version = dataBundleVersion;
                        useAssets = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The request is asynchronous, so onCreate returns at once while the main_screen layout
        // shows. The callbacks run on an OkHttp worker thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(api + "?appVersionCode=20230709&zipVersionCode=" + bundle_version)
                .get()
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toRnActivity();
                Log.d("TAG", "onFailure: " + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-200 status, an unsuccessful reply, malformed JSON or a missing field each
                // send the user on with the current bundle instead of blocking startup.
                if(response.code() == 200) {
                    try {
                        String jsonStr = response.body().string();
                        Log.d("TAG", "onResponse: " + jsonStr);
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if(jsonObject.getBoolean("success")) {
                            JSONObject obj = jsonObject.getJSONObject("obj");
                            boolean isNewest = obj.getBoolean("isNewest");
                            // Only an outdated bundle triggers a download from depositPath; in
                            // that case the unzip step decides when the next screen opens.
                            if(!isNewest) {
                                String path = obj.getString("depositPath");
                                downLoadBundle(path);
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        toRnActivity();
                                    }
                                });
                            }
                        } else {
                            toRnActivity();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        toRnActivity();
                    }
                } else {
                    response.close();
                    toRnActivity();
                }
            }
        });

    }

    private void downLoadBundle(String url) {
        // The zip is saved beside the bundle directory, and unzip reads it back from this same
        // path.
        final String savePath = getFilesDir().getAbsolutePath() + "/bundle.zip";
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toRnActivity();
                Log.d("TAG", "onFailure: " + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200) {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    FileOutputStream fos = null;
                    long sum = 0;
                    try {
                        long total = response.body().contentLength();
                        is = response.body().byteStream();
                        fos = new FileOutputStream(savePath);
                        int len = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Percentage of bytes received so far: 1024 of 4096 gives 25. When the
                            // server sends no length, contentLength is -1 and the value is
                            // negative.
                            int progress = (int) ((double) sum / total * 100);
                            updateProgress(progress);
                        }
                        fos.flush();
                        updateProgress(100);
                    } catch (IOException e) {
                        e.printStackTrace();
                        toRnActivity();
                        // Returns so a partial file is never unzipped; the finally block still
                        // closes both streams first.
                        return;
                    } finally {
                        IOUtil.closeAll(is, fos);
                    }
                    // Runs on the download thread after both streams are closed.
                    unzip();
                } else {
                    response.close();
                    toRnActivity();
                }
            }
        });

    }

    public void unzip() {
        try {
            final String filePath = getFilesDir().getAbsolutePath() + "/bundle.zip";
            // Extracts straight into the files directory. The zip is therefore expected to contain
            // the bundle folder holding index.android.bundle and version, which DispatchDelegate
            // and getVersionFromBundle read.
            final String unzipPath = this.getFilesDir().getAbsolutePath();

            // 目录是否存在，不存在则创建
            File file = new File(unzipPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            ZipUtils.unzip(filePath, unzipPath);
            // Set only when extraction did not throw, so a failed unzip keeps the packaged bundle;
            // navigation happens either way.
            useAssets = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                toRnActivity();
            }
        });
    }

    /**
     * Returns the version file's lines joined without separators, or null when the file is missing
     * or cannot be read. checkBundleUpdate parses the result as JSON with apkVersion and
     * bundleVersion.
     */
    public String getVersionFromBundle() {
        BufferedReader reader = null;
        try {
            final String path = getFilesDir().getAbsolutePath() + "/bundle/version";
            File file = new File(path);
            String result = "";
            if(!file.exists()) {
                return null;
            }
            InputStreamReader fReader = new InputStreamReader(new FileInputStream(path));
            reader = new BufferedReader(fReader);
            String line;
            while ((line = reader.readLine()) != null){
                result += line;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void toRnActivity() {
        Log.d("toRnActivity-->", "跳转到RN");
        // Passes useAssets as it stands at the moment of the call, then finishes this screen so
        // that Back does not return to it.
        Intent intent = new Intent(this, RNDynamicActivity.class);
        intent.putExtra("useAssets", useAssets);
        startActivity(intent);
        finish();
    }
}
