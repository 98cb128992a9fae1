package com.mirabex.tunekast3.modules;

import android.content.Context;

import com.mirabex.tunekast3.utils.HandlerWrapper;

import java.io.File;

/**
 * S3 upload helper whose upload does nothing; callbacks passed to it are never run.
 */
public class AmazonS3Module extends ApplicationModule implements FileUploader.AmazonS3Helper
{
	private Context context;
	
	@Override
	public void initialize( Object... args )
	{
		// args[0] must be a Context, or a ClassCastException is thrown.
		context = (Context) args[ 0 ];
	}
	
    @Override
    public String getName()
    {
        return "AmazonS3";
    }

	// Uploading is not implemented; this is a no-op.
	@Override
	public void uploadWithTransferUtility( File fileToUpload, String postKey, HandlerWrapper progressCallbackHandler, final Runnable successCallback, final Runnable errorCallback )
	{
	}
	
}
