/*
 * Sends license checks to the licensing service bound through an Intent, wrapping each one in a
 * ResponseVerifier. If the service is not bound yet, checkLicense binds it and queues the request;
 * onServiceConnected later drains the queue through processQueue, which moves each sent request
 * into pendingRequests. removeRequest drops finished requests and unbinds once none remain, and
 * failRequest reports a server-contact error to the policy. The check, connection callbacks,
 * removal, failure and shutdown methods all synchronize on this instance.
 */
package com.bravalia.juicedefender;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.licensing.ILicensingService;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public final class LicenseChecker implements ServiceConnection {
    /**
     * Requests sent to the service and awaiting a reply; when this set becomes empty, the service
     * is unbound.
     */
    final Set pendingRequests;
    /**
     * Requests created while binding is in progress, drained in FIFO order once the service
     * connects.
     */
    private final Queue queue;
    private final ResultCallback policy;
    private final Context context;
    /**
     * Binder proxy. It is null until onServiceConnected, and null again after a disconnect or
     * unbind; while it is null, the next check binds first.
     */
    private ILicensingService service;
    final PublicKey publicKey;
    private final String packageName;
    private final String versionCode;
    /**
     * Shared source of the random int passed into each ResponseVerifier.
     */
    private static final SecureRandom random = new SecureRandom();
    /**
     * Runs on a dedicated HandlerThread started in the constructor; shutdown quits its looper.
     */
    final Handler handler;
    final String logTag;
    
    public LicenseChecker(Context context, String packageName, ResultCallback policy, String publicKey) {	
    	pendingRequests = new HashSet();
    	queue = new LinkedList();
    	logTag = decodeTag();
    	
        this.context = context;
        this.policy = policy;
        this.publicKey = decodePublicKey(publicKey);
        this.packageName = packageName;
        versionCode = getVersionCode(context, this.packageName);
        HandlerThread handlerThread = new HandlerThread("");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Decodes the Base64 X.509 key into an RSA public key. A bad encoding or key spec becomes an
     * IllegalArgumentException, and a missing RSA algorithm becomes a RuntimeException.
     */
    private static PublicKey decodePublicKey(String encodedPublicKey) {
        try {
        	byte decodedKey[] = Base64Codec.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (ConfigException e) {
            throw new IllegalArgumentException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public final synchronized void checkLicense(StateListener resultListener) {
        // When the policy says to retry, no request is sent and the listener gets state 5 at once.
        if (policy.shouldRetry())  {
        	Database.logInfoBytes(logTag, new byte[] {});
            resultListener.onStateChanged(5);
        } else {
        	ResponseVerifier call = new ResponseVerifier(policy, new DeviceLimiter(), resultListener,
                        random.nextInt(), packageName, versionCode);
        
	        // No proxy yet, so bind and queue the request for onServiceConnected. A refused bind
	        // fails the request, and a SecurityException reports state 7.
	        if (service == null) {
	        	try {
	        		boolean bindResult = context.bindService(
		                    new Intent(ILicensingService.class.getName()), this,
		                    Context.BIND_AUTO_CREATE);
	                if (bindResult) {
	                	queue.offer(call);
	                } else {
	                	Database.logErrorBytes(logTag, new byte[] {});
	                	failRequest(call);
	                }
				} catch (SecurityException e) {
					resultListener.onStateChanged(7);
				}
	        } else {
	        	// Already bound, so the request is queued and sent immediately.
	        	queue.offer(call);
	        	processQueue();
	        }
        }
    }

    /**
     * Sends every queued request and records each one as pending; a RemoteException fails that
     * request and the loop moves on to the next. Requires a non-null service and the lock held by
     * the caller.
     */
    private void processQueue() {
        do {        	
            ResponseVerifier call = (ResponseVerifier)queue.poll();            
            if (call == null) break;
            try {
            	Database.logInfoBytes(logTag, new byte[] {});
                service.checkLicense(call.getVersion(), call.getUserId(), new LicenseCheckCallback(this, call));
                // Added only after the call returns, so a failed send never enters
                // pendingRequests.
                pendingRequests.add(call);
            } catch (RemoteException e) {
            	Database.logWarningBytes(logTag, new byte[] {});
                failRequest(call);
            }
        } while (true);
    }

    /**
     * Static accessor that lets other classes remove a finished request under the lock.
     */
    static void access$400(LicenseChecker checker, ResponseVerifier call) {
        checker.removeRequest(call);
    }

    
    /**
     * Unbinds once the set is empty after the removal, even if the request was not in it.
     */
    private synchronized void removeRequest(ResponseVerifier call) {
        pendingRequests.remove(call);
        if (pendingRequests.isEmpty()) {
            unbindService();
        }
    }

    @Override
    public final synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        service = ILicensingService.Stub.asInterface(binder);
        processQueue();
    }

    /**
     * Clears the proxy so the next check rebinds; queued and pending requests are left as they
     * are.
     */
    @Override
    public final synchronized void onServiceDisconnected(ComponentName name) {
    	Database.logWarningBytes(logTag, new byte[] {});
        service = null;
    }

    /**
     * Records ERROR_CONTACTING_SERVER with the policy, then asks it whether to retry: yes sends
     * state 5 to the request's callback, no sends state 13.
     */
    final synchronized void failRequest(ResponseVerifier call) {
        policy.onResult(ServerResponse.ERROR_CONTACTING_SERVER, null);
        if (policy.shouldRetry())
            call.getCallback().onStateChanged(5);
        else
            call.getCallback().onStateChanged(13);
    }

    /**
     * Skipped when no proxy is held. An IllegalArgumentException from unbindService is ignored,
     * and the proxy is cleared either way.
     */
    private void unbindService() {
        if (service != null) {
            try {
                context.unbindService(this);
            } catch (java.lang.IllegalArgumentException ia) { }
            service = null;
        }
    }
    
    /**
     * Builds the log tag by XOR-ing byte i with (i * 63) % 256; for example, byte 1 is XOR-ed with
     * 63. The result is decoded with the platform charset.
     */
    private static String decodeTag() {
    	byte data[] = {74, 74, 23, -34, -103, 127, 31, -33, -99, 89, 18, -48, -122, 29, 62, -40, -109, 74, 0, -34, -119};
        for (int i = 0; i < data.length; i++)
        	data[i] = (byte)(data[i] ^ ((i * 63) % 256)); 
        return new String(data);    	
    }
    
    /**
     * Unbinds and quits the handler thread's looper, so the handler cannot process messages
     * afterwards.
     */
    public final synchronized void shutdown() {
        unbindService();
        handler.getLooper().quit();
    }

    /**
     * Returns the package's versionCode as a string, or an empty string when the package is not
     * found.
     */
    private static String getVersionCode(Context context, String packageName) {
        String versionCode = "";    
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) { }
        return versionCode;
    }
}
