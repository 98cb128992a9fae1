/*
 * Hands a file upload to Amplify Storage under the given key and reports the outcome by posting
 * one of two runnables through the caller's handler; neither runnable receives the Amplify result
 * or error.
 */
package com.mirabex.tunekast3.modules;

import android.content.Context;

import com.amplifyframework.core.Amplify;
import com.mirabex.tunekast3.utils.HandlerWrapper;

import java.io.File;

/**
 * S3 upload helper: stores files through Amplify Storage and answers through the given handler.
 */
public class AmazonS3Module extends ApplicationModule implements FileUploader.AmazonS3Helper
{
	private Context context;
	
	@Override
	public void initialize( Object... args )
	{
		// Expects the Context as the first argument.
		context = (Context) args[ 0 ];
	}
	
    @Override
    public String getName()
    {
        return "AmazonS3";
    }

	@Override
	public void uploadWithTransferUtility( File fileToUpload, String postKey, HandlerWrapper callbackHandler, final Runnable successCallback, final Runnable errorCallback )
	{
		Amplify.Storage.uploadFile( postKey, fileToUpload,
				result -> callbackHandler.post( successCallback ),
				error -> callbackHandler.post( errorCallback ) );
	}
	
}
