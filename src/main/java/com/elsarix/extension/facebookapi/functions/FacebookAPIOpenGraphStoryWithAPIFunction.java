/*
 * Publishes an Open Graph story by queuing up to three Graph API requests in one asynchronous
 * batch: an optional staging upload of a user image, the creation of the story's object, and the
 * posting of the action that refers to it. Later requests point to earlier results through named
 * batch entries, so the order in which requests are added to the batch matters. Every callback
 * reports errors through dispatchResult, and only the action callback reports success, with the
 * new post id. The call itself returns true once the batch is queued, or null if anything throws
 * while building it.
 */
package com.elsarix.extension.facebookapi.functions;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIContext;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.elsarix.extension.facebookapi.events.FacebookAPIEvent;
import com.elsarix.extension.facebookapi.util.FREUtils;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FacebookAPIOpenGraphStoryWithAPIFunction implements FREFunction
{
	
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIOpenGraphStoryWithAPIFunction.class.getSimpleName();
    
    
    /**
     * The latest call's callback id. Each batch's callbacks report with the id of the call that
     * built it.
     */
    protected String _currentCallback = "";
    
    
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		// The session and event dispatch come from the extension's shared static context, not from
		// the context argument.
		FacebookAPIContext ctx = (FacebookAPIContext) FacebookAPIExtension.context;
		
		FREObject returnValue = null;
		
		try
		{
			// Builds the parameter Bundle from the first two argument arrays, and every later
			// setting is read from it by key.
			Bundle graphObjectParamBundle = FREUtils.FREKeyValueArraysToBundle( (FREArray) args[0], (FREArray) args[1] );
			
			_currentCallback = FREUtils.FREObjectToString( args[2] );
			// The anonymous callbacks capture this final copy, so a later call that overwrites the
			// field cannot change which id an earlier batch reports.
			final String callback = _currentCallback;
			
			Bitmap image = null;
			// The image is an optional fourth argument; without it no upload request is added and
			// the object gets no uploaded image.
			if ( args.length > 3 )
			{
				image = FREUtils.FREBitmapDataObjectToBitmap( args[3] );	
			}

			//
			//	Fetch object attributes
			
			String namespace = graphObjectParamBundle.getString( "namespace" );
			// Object and action names are both prefixed with the namespace; for example, namespace
			// "myapp" with object "meal" gives the type "myapp:meal".
			String objectName = graphObjectParamBundle.getString( "object" );
			String actionName = graphObjectParamBundle.getString( "action" );
			
			String ogObjectType = namespace + ":" + objectName;
			
			String isUserGeneratedImageStr = graphObjectParamBundle.getString( "isUserGeneratedImageStr" );
			// Both flag strings must be present in the Bundle; a missing one makes
			// equalsIgnoreCase throw, the outer catch logs it, and nothing is sent.
			Boolean isUserGeneratedImage = isUserGeneratedImageStr.equalsIgnoreCase( "true" );
			// This records whether the upload request was actually added to the batch, while
			// isUserGeneratedImage only decides whether the uploaded image is marked as user
			// generated.
			Boolean hasUserGeneratedImage = false;
			
			String explicitlySharedStr = graphObjectParamBundle.getString( "explicitlySharedStr" );
			Boolean explicitlyShared = explicitlySharedStr.equalsIgnoreCase( "true" );
			
			//	Create batch
			RequestBatch requestBatch = new RequestBatch();
			
			//
			//	Is there an image?
			
			if ( image != null )
			{
				hasUserGeneratedImage = true;
				
				Bundle params = new Bundle();
	
	            // Create a callback to handle the final response. 
				Request.Callback uploadImageCallback = new Request.Callback() 
	            {
	                // Only failures are reported here; a successful upload is consumed by the
	                // object request through the batch reference.
	                public void onCompleted(Response response)
	                {
	                    FacebookRequestError error = response.getError();
						if ( error != null )
						{
		                    Log.i(TAG, "Error uploading staging image: " + error.getErrorMessage() );
							dispatchResult(FacebookAPIEvent.GRAPH_REQUEST_ERROR, null, error.getErrorMessage(), callback );
						}
	                }
	            };
				
				Request uploadStagingRequest = Request.newUploadStagingResourceWithImageRequest( ctx.getSession(), image, uploadImageCallback );
				// This entry name must match the reference used when the object's image URL is set
				// below.
				uploadStagingRequest.setBatchEntryName("imageUpload");
				requestBatch.add( uploadStagingRequest );
			}
			
			
			//
			//	Create OG object
			
			Request.Callback objectCreationCallback = new Request.Callback() 
            {
                // As with the upload, only failures are reported; success is picked up through the
                // action's reference to this entry's id.
                public void onCompleted(Response response) 
                {
                    FacebookRequestError error = response.getError();
					if ( error != null )
					{
	                    Log.i(TAG, "Error creating OG object: " + error.getErrorMessage() );
						dispatchResult(FacebookAPIEvent.GRAPH_REQUEST_ERROR, null, error.getErrorMessage(), callback );
					}
                }
            };
            
            //	Create the OG object for posting
            OpenGraphObject ogObject = OpenGraphObject.Factory.createForPost( ogObjectType );
            ogObject.setTitle( graphObjectParamBundle.getString( "title" ) );
            ogObject.setUrl( graphObjectParamBundle.getString( "link" ) );
            ogObject.setDescription( graphObjectParamBundle.getString( "description" ) );
            
            String genericImageUrl = graphObjectParamBundle.getString( "imageUrl" );
            
            //	Add user-supplied image, if it was supplied
            if ( hasUserGeneratedImage )
            {
            	GraphObject imageGraphObject = GraphObject.Factory.create();
                // The batch expression makes the server replace the URL with the uri returned by
                // the "imageUpload" entry, so this only works inside the same batch as that
                // upload.
                imageGraphObject.setProperty( "url", "{result=imageUpload:$.uri}" );
                
                if ( isUserGeneratedImage )
                {
                	// The user_generated flag is set only when an image was uploaded; without an
                	// upload the flag string has no effect.
                	imageGraphObject.setProperty( "user_generated", true );
                }
                
                GraphObjectList<GraphObject> list = GraphObject.Factory.createList( GraphObject.class );
                list.add( imageGraphObject );
                ogObject.setImage( list );
            }
            
            Request createOGObjectRequest = Request.newPostOpenGraphObjectRequest( ctx.getSession(), ogObject, objectCreationCallback );
            // The action below refers to this entry's id through the reference
            // "{result=objectCreate:$.id}", so both names must stay in step.
            createOGObjectRequest.setBatchEntryName("objectCreate");
			requestBatch.add( createOGObjectRequest );
			
			
			//
			//	Publish OG story
			OpenGraphAction ogAction = OpenGraphAction.Factory.createForPost( namespace + ":" + actionName );
			
			//	Set the created object as a parameter
			ogAction.setProperty( objectName, "{result=objectCreate:$.id}" );
			
			//	Add user message
			if ( graphObjectParamBundle.getString( "userMessage" ) != null &&
					!graphObjectParamBundle.getString( "userMessage" ).isEmpty() )
			{
				// A null or empty message leaves the action without a message field.
				ogAction.setMessage( graphObjectParamBundle.getString( "userMessage" ) );
			}
			
			//	Add the explicitly shared bit if set
			if ( explicitlyShared )
			{
				// The flag is written both as a raw property and through the typed setter.
				ogAction.setProperty( "fb:explicitly_shared", "true" );
				ogAction.setExplicitlyShared( true );
			}
			
        	//  Add friend tags
			if ( graphObjectParamBundle.getString( "friends" ) != null &&
						!graphObjectParamBundle.getString( "friends" ).isEmpty() )
			{
				// The ids are split on commas with no trimming, so "111,222" tags two users, while
				// "111, 222" keeps a leading space on the second id.
				String[] friendIds = graphObjectParamBundle.getString( "friends" ).split(",");
				List<GraphUser> friendsList = new ArrayList<GraphUser>();
				
				for ( int i=0; i<friendIds.length; ++i )
				{
					GraphUser user = GraphObject.Factory.create( GraphUser.class );
                    user.setId( friendIds[i] );
                    friendsList.add( user );
				}
						
				ogAction.setTags( friendsList );
			}
			
			//	Add tagged place
			if ( graphObjectParamBundle.getString( "placeId" ) != null &&
						!graphObjectParamBundle.getString( "placeId" ).isEmpty() )
			{
				GraphPlace place = GraphObject.Factory.create( GraphPlace.class );
				place.setId( graphObjectParamBundle.getString( "placeId" ) );
				ogAction.setPlace( place );
			}
			
			// Create a callback to handle the final response. 
        	Request.Callback openGraphActionCallback = new Request.Callback() 
        	{
            	// This is the only callback that reports success, so a caller waiting on the
            	// callback id gets exactly one completion event, and only if the whole chain
            	// reaches the action.
            	public void onCompleted(Response response)
            	{
	        		FacebookRequestError error = response.getError();
	        		
	        		if ( error != null )
	        		{
	        			Log.i( TAG, "Error creating OG action: " + error.getErrorMessage() );
	        			dispatchResult(FacebookAPIEvent.GRAPH_REQUEST_ERROR, null, error.getErrorMessage(), callback );
	        		}
	        		else
	        		{
						try
						{
							// A response without an "id" field throws JSONException, which is
							// reported as an error instead of a completion.
							String postId = response.getGraphObject().getInnerJSONObject().getString( "id" );
							// For example, the post id "12_34" gives { "postId": "12_34",
							// "isOpenGraphStory": true }; the id is inserted without escaping.
							String json = "{ \"postId\": \"" + postId + "\", \"isOpenGraphStory\": true  }";
							
		        			dispatchResult(FacebookAPIEvent.GRAPH_REQUEST_COMPLETED, json, null, callback );
						}
						catch ( JSONException e )
						{
							Log.i( TAG, "Error creating OG action (JSON error): " + e.getMessage() );
		        			dispatchResult(FacebookAPIEvent.GRAPH_REQUEST_ERROR, null, e.getMessage(), callback );
						}
	        		}
            	}
        	};
			
			Request createOGActionRequest = Request.newPostOpenGraphActionRequest( ctx.getSession(), ogAction, openGraphActionCallback );
			// The action is added last because it depends on the object entry, which may in turn
			// depend on the upload entry.
			requestBatch.add( createOGActionRequest );

			//	Execute request
			requestBatch.executeAsync();
			
			//	Success
			returnValue = FREObject.newObject( true );
		}
		catch ( Exception e )
		{
			// On any failure while building the batch, the stack trace is printed, no request is
			// sent, and the caller receives null.
			e.printStackTrace();	
		}
		
		return returnValue;
	}
	
	
	/**
	 * This forwards the event type, JSON payload, error message and callback id to the shared
	 * extension context, which raises the event on the ActionScript side.
	 */
	public final void dispatchResult(String type, String json, String message, String callback) 
	{
		FacebookAPIContext ctx = (FacebookAPIContext) FacebookAPIExtension.context;
		ctx.dispatchEvent( type, json, message, callback );
	}

}
