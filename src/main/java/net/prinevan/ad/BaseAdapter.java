/*
 * Defines the common base for ad-network adapters and a factory that picks one from an SDKBean's
 * SDK code. Subclasses build a network view in getAdView, report through the listener set by
 * setBaseAdapterListener, and use the shared timer, timeOut and isDied fields to decide whether a
 * late result or deadline may still report. stop makes subclass callbacks that check timeOut go
 * quiet. destroy also marks the adapter dead and drops the listener.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Constructor;
import java.util.Timer;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.constant.AdLayoutConstant.SdkType;

abstract class BaseAdapter{

    /**
     * Created by subclasses in getAdView to schedule either a load deadline or an assumed-success
     * report; cancelled once a result arrives.
     */
    Timer timer;
    /**
     * Set by stop and destroy; subclass result callbacks report to the listener only while this is
     * false.
     */
    boolean timeOut = false;
    /**
     * Set once an adapter has a result; subclass timeOut methods skip their failure report when it
     * is true, so an ad that already arrived is not followed by a timeout failure.
     */
    boolean isDied = false;
    /**
     * Null before setBaseAdapterListener and after destroy; each use in the subclasses checks for
     * null first.
     */
    BaseAdapterListener adListener;
    SDKBean sdkBean;

    BaseAdapter(SDKBean sdkBean){
        this.sdkBean = sdkBean;
    }
    
    /**
     * Maps the SDK code to an adapter. Code 1 and any unknown code give AdLayoutAdapter. Other
     * networks are loaded by class name, so the result is null when that class cannot be loaded or
     * built, and callers must handle null; a linkage error (a network library that is missing or
     * fails verification) gives AdLayoutAdapter too.
     */
    static BaseAdapter createAdAdapter(SDKBean sdkBean){
        BaseAdapter menueAdBridge;
        int code = sdkBean.getSdkCode();
    	try {
    		switch (code) {
            case SdkType.CLOUD_AD:
                menueAdBridge = new AdLayoutAdapter(sdkBean);
                break;
            case SdkType.ADMOB_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.AdmobAdapter",sdkBean);
                break;
            case SdkType.YOUMI_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.YoumiAdapter",sdkBean);
                break;
            case SdkType.WOOBOO_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.WooBooAdapter",sdkBean);
                break;
            case SdkType.ADWO_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.AdwoAdapter",sdkBean);
                break;
            case SdkType.DOMOB_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.DomobAdapter",sdkBean);
                break;
            case SdkType.WIYUN_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.WiyunAdapter",sdkBean);
                break;
            case SdkType.WAPS_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.WapsAdapter",sdkBean);
                break;
            case SdkType.SMARTMAD_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.SmartmadAdapter",sdkBean);
                break;
            case SdkType.MILLENNIAL_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.MillennialAdapter",sdkBean);
                break;
            case SdkType.MOBCLIX_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.MobclixAdapter",sdkBean);
                break;
            case SdkType.MADVERTISE_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.MadvertiseAdapter",sdkBean);
                break;
            case SdkType.INMOBI_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.InmobiAdapter",sdkBean);
                break;
            case SdkType.TORROZA_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.TorrozaAdapter",sdkBean);
                break;
            case SdkType.APP_FLOOD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.AppFloodAdapter",sdkBean);
                break;
            case SdkType.MOPUB_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.MoPubAdapter",sdkBean);
                break;
            case SdkType.ADMARVEL_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.AdmarvelAdapter",sdkBean);
                break;
            case SdkType.AMOAD_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.JaAmoadAdapter",sdkBean);
                break;
            case SdkType.ADLANTIS_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.JaAdlantisAdapter",sdkBean);
                break;
            case SdkType.IMOBILE_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.JaIMobileAdapter",sdkBean);
                break;
            case SdkType.SMARTAP_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.JaSmarTapAdapter",sdkBean);
                break;
            case SdkType.ADSTIR_AD:
                menueAdBridge = initMenueAdBridge("net.prinevan.ad.JaAdStirAdapter",sdkBean);
                break;
            default:
                menueAdBridge = new AdLayoutAdapter(sdkBean);
                break;
        }
		} catch (LinkageError e) {
			e.printStackTrace();
			menueAdBridge = new AdLayoutAdapter(sdkBean);
		}
        return menueAdBridge;
    }
    /**
     * Swallows every reflection exception and returns null; a linkage error, such as a missing
     * network library, is left to createAdAdapter.
     */
    private static BaseAdapter initMenueAdBridge(String className,SDKBean sdkBean){
    	BaseAdapter tmpMenueAdBridge = null;
        try{
            // Loading by name means no network adapter class is referenced directly, so this class
            // still loads when a network library is not bundled.
            Class<?> adClass = Class.forName(className);
            // getDeclaredConstructor finds the package-private one-argument constructor, and a
            // caller in the same package may invoke it through newInstance.
            Constructor<?> adConstructor = adClass.getDeclaredConstructor(SDKBean.class);
            // A loaded class that does not extend BaseAdapter throws ClassCastException here,
            // which the catch below turns into null.
            tmpMenueAdBridge = (BaseAdapter) adConstructor.newInstance(sdkBean);
        }catch(Exception e){
        }
        return tmpMenueAdBridge;
    }

    abstract View getAdView(Context context);
    abstract View getCurrentView();
    void setBaseAdapterListener(BaseAdapterListener adListener){
        this.adListener = adListener;
    }
    /**
     * Sets both flags, so neither a late callback nor a pending timeout reports. Subclasses here
     * that override destroy call this first.
     */
    void destroy(){
        timeOut = true;
        isDied = true;
        if(adListener != null){
            adListener = null;
        }
    }
    /**
     * Unlike destroy, this leaves isDied false and the listener set, so a subclass timeOut that
     * fires later still sends its failure report.
     */
    void stop(){
    	timeOut = true;
    }
    /**
     * Run from each subclass's timer thread when the load deadline passes; the AdStir, Adlantis
     * and Amoad adapters leave it empty.
     */
    abstract void timeOut();
    public SDKBean getSdkBean() {
        return sdkBean;
    }
}
