/*
 * Runs once at process start, before any activity, and sets up the runtime helper, the service
 * info, the Fresco image pipeline, push and the saved login user, in that order.
 */
package com.zenrafen.android;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Serviceinfo;

import org.lorralix.runtime.RT;

/**
 * 应用启动：运行时信息和目录、图片库、推送、登录用户
 */
public class ZenrafenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RT.init(this);
        API_Serviceinfo.init();

        // Java heap buffers and the Java resizer instead of the pipeline's native library
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());

        // Every step from here runs after Fresco.initialize, so Fresco-backed views created later
        // find the pipeline already set up.
        JPushInterface.init(this);

        // Runs last, after the runtime and service info have been initialized.
        UserMgr.getInstance().loadLoginUser();
    }
}
