/*
 * Connects to the Play billing service, loads in-app and subscription purchases, checks each
 * signature and passes the verified purchases to a PurchaseCallback. The constructor builds the
 * client and calls startSetup, whose success path sets ready, calls onBillingReady and runs
 * queryPurchases2. queryPurchases2, launchPurchaseFlow and querySkuDetailsAsync each wrap their
 * work in a Runnable that runs at once when ready is true, or after a new startSetup succeeds.
 * Query and purchase results arrive in a(int, List), which fills the shared purchases list and
 * sets the purchased flag in PurchasePrefs.
 */
package app.alarm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.ProxyBillingActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * принимает информацию о покупках от Google Play, создает экземпляр BillingClient
 * и отслеживает обновления состояния билллинга.
 */
public class BillingManager implements d.b.a.a.h_2 {
   public static BillingManager instance = null;
   private final String TAG = "BillingManager";

   /**
    * Holds only purchases whose signature passed; processInventory clears it before each
    * successful query, while later purchase results are appended.
    */
   public final List<d.b.a.a.g_2> purchases = new ArrayList<>();
   /**
    * Response code of the latest setup attempt; it is stored after the success Runnable has
    * already run.
    */
   public int lastResultCode;
   public PurchasePrefs store;

   /** Экземпляр клиента - BillingClient. */
   public d.b.a.a.b_2 billingClient;

   /** Контекст вызывающей стороны, переданный в качестве параметра. */
   public final Context context;

   public Activity activity;
   /**
    * Set to true by startSetup's listener on code 0; while it is false, every public operation
    * goes through startSetup first.
    */
   public boolean ready;

   // обработчик покупок
   public final PurchaseCallback listener;

   /**
    * The null check comes after the fields are assigned but before the client is built, so a null
    * context throws before any setup starts.
    */
   public BillingManager(Context context, PurchaseCallback listener) {
      Log.d(TAG, "Creating Billing client.");
      this.context = context;
      this.listener = listener;
      if (this.context == null) {
         throw new IllegalArgumentException("Please provide a valid Context.");
      }
      this.billingClient = new d.b.a.a.c_2(context, this);
      store = new PurchasePrefs(context);

      Log.d(TAG, "Starting setup.");

      // Запускаем установку асинхронно; после её завершения запрашиваем покупки.
      startSetup(() -> {
         // Reached only when setup reports code 0; if the bind is still pending it runs later from
         // the connection callback, and if the client already reports a() true it runs inside this
         // constructor.
         listener.onBillingReady();
         // Обработываем изначальные данные
         Log.d(TAG, "Setup successful. Querying inventory.");
          queryPurchases2();
      });
   }

   /**
    * On code 0 it clears purchases and hands result.a to a(0, ...) for verification, so a repeated
    * query replaces the list instead of duplicating it; any other code is only logged.
    */
   public static void processInventory(BillingManager billingManager, d.b.a.a.g_2.a_2 result) {
      if (billingManager.billingClient != null && result.b == 0) {
         Log.d(billingManager.TAG, "Query inventory was successful.");
         billingManager.purchases.clear();
         billingManager.a(0, result.a);
      } else {
         Log.w(billingManager.TAG, "Billing client was null or result code (" + result.b + ") was bad - quitting");
      }
   }

   /**
    * Queries "inapp" first and, if areSubscriptionsSupported2 returns true, "subs"; subscription
    * items are merged into the in-app result before processInventory runs.
    */
   public void queryPurchases2() {
      Runnable queryToExecute = new Runnable() {
         @Override
         public void run() {
            try {
               long time = System.currentTimeMillis();
               d.b.a.a.g_2.a_2 purchasesResult = billingClient.a("inapp");
               Log.d(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
               if (areSubscriptionsSupported2()) {
                  d.b.a.a.g_2.a_2 subscriptionResult = billingClient.a("subs");
                  Log.d(TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                  // Проверяем, произошла ли ошибка клиента / сервиса.
                  if (subscriptionResult.b != 0) {
                     Log.e(TAG, "Got an error response trying to query subscription purchases");
                  } else if (subscriptionResult.a != null) {
                     // Appends to the in-app result's own list, so that list must accept
                     // additions; a failed subscription query leaves only the in-app items.
                     purchasesResult.a.addAll(subscriptionResult.a);
                  } else {
                     Log.e(TAG, "Got an error response trying to query subscription purchases");
                  }
               } else if (purchasesResult.b == 0) {
                  // Reached when subscriptions are unsupported and the in-app query returned 0; a
                  // non-zero in-app code still goes to processInventory, which only logs it.
                  Log.d(TAG, "Skipped subscription purchases query since they are not supported");
               } else {
                  Log.w(TAG, "queryPurchases() got an error response code: " + purchasesResult.b);
               }
               processInventory(BillingManager.this, purchasesResult);
            } catch (Exception e) {
               // Any exception from the queries is caught here and does not leave run().
               d.d.c.h.d_2.a().a(e);
               d.d.c.h.d_2.a().a.a("Error while fetching purchases");
            }
         }
      };

      // When ready is true the query runs synchronously on the calling thread; otherwise it waits
      // for setup, and an exception from startSetup ends the call silently.
      if (ready) {
         queryToExecute.run();
      } else {
         try {
            startSetup(queryToExecute);
         } catch (Exception e) {
            return;
         }
      }
   }

   /**
    * Returns true only when responseCode ends at 0; a() returning false gives -1, and otherwise
    * the value comes from the feature switch below.
    */
   public boolean areSubscriptionsSupported2() {
      int responseCode;
      d.b.a.a.c_2 billingClientImpl = (d.b.a.a.c_2) billingClient;
      if (!billingClientImpl.a()) {
         responseCode = -1;
      } else {
         String billingType = "subscriptions";
         char c=8;
         // The hash match is confirmed with equals, so c becomes 0 only for the exact string; any
         // other outcome leaves c at 8 and reaches the default case, which returns code 5.
         switch (billingType.hashCode()) {
            case 1987365622:
               if (billingType.equals("subscriptions")) {
                  c=0;
               }
               break;
            default:
               c = 8;
               break;
         }
         switch (c) {
            case 0:
               int responseCode1 = 0;
               // The result is 0 when the client's h flag is set and -2 when it is not.
               if (!billingClientImpl.h) {
                  responseCode1 = -2;
               }
               responseCode = responseCode1;
               break;
            case 1:
               int responseCode2 = 0;
               if (!billingClientImpl.i) {
                  responseCode2 = -2;
               }
               responseCode = responseCode2;
               break;
            case 2:
               responseCode = billingClientImpl.b("inapp");
               break;
            case 3:
               responseCode = billingClientImpl.b("subs");
               break;
            case 4:
               responseCode = billingClientImpl.k ? 0 : -2;
               break;

            default:
               d.b.a.b.a_2.c("BillingClient", "Unsupported feature: " + billingType);
               responseCode = 5;
               break;
         }
      }
      if (responseCode != 0) {
         Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
      }
      return responseCode == 0;
   }

   /**
    * Builds purchase parameters for item, requests a buy intent and starts it through
    * ProxyBillingActivity on the activity field, so activity must be set before the Runnable runs.
    */
   public void launchPurchaseFlow(d.b.a.a.i item) {
      Runnable executeOnConnectedService = new Runnable() {
         @Override
         public void run() {
            // Параметры покупки для выбранного SkuDetails.
            d.b.a.a.f_2 params = new d.b.a.a.f_2();
            // Only c comes from the argument, so the SKU and its type below are read from item; d
            // is null, so no replace request is made.
            params.a = null;
            params.b = null;
            params.c = item;
            params.d = null;
            params.e = null;
            params.f = false;
            params.g = 0;
            d.b.a.a.c_2 billingClientImpl = (d.b.a.a.c_2) billingClient;
            // Every early return below reports a code through the client's a(int) and launches
            // nothing: -1 here, 5 for a null SKU or type, and -2 when a needed client flag (h, i
            // or j) is false.
            if (!billingClientImpl.a()) {
               billingClientImpl.a(-1);
               return;
            }
            String skuType = params.c != null ? params.c.b.optString("type") : params.b;
            String sku = params.c != null ? params.c.b() : params.a;
            boolean rewarded = params.c != null && params.c.b.has("rewardToken");
            if (sku == null) {
               d.b.a.b.a_2.c("BillingClient", "Please fix the input params. SKU can't be null.");
               billingClientImpl.a(5);
               return;
            }
            if (skuType == null) {
               d.b.a.b.a_2.c("BillingClient", "Please fix the input params. SkuType can't be null.");
               billingClientImpl.a(5);
               return;
            }
            if (skuType.equals("subs") && !billingClientImpl.h) {
               d.b.a.b.a_2.c("BillingClient", "Current client doesn't support subscriptions.");
               billingClientImpl.a(-2);
               return;
            }
            boolean replaceSku = params.d != null;
            if (replaceSku && !billingClientImpl.i) {
               d.b.a.b.a_2.c("BillingClient", "Current client doesn't support subscriptions update.");
               billingClientImpl.a(-2);
               return;
            }
            // Because f, e and g were just set to false, null and 0, extraParams is false, so the
            // j check only matters for a rewarded item.
            boolean extraParams = params.f || params.e != null || params.g != 0;
            if ((extraParams && !billingClientImpl.j) || (rewarded && !billingClientImpl.j)) {
               d.b.a.b.a_2.c("BillingClient", "Current client doesn't support extra params for buy intent.");
               billingClientImpl.a(-2);
               return;
            }
            try {
               d.b.a.b.a_2.b("BillingClient", "Constructing buy intent for " + sku + ", item type: " + skuType);
               Bundle buyIntentBundle;
               // The request form is chosen in this order: with flag j, the extras bundle and
               // first argument 7 or 6 depending on params.a(); otherwise a replace request with 5
               // and the old SKU d; otherwise the plain call with 3.
               if (billingClientImpl.j) {
                  Bundle extraParamsBundle = billingClientImpl.a(params);
                  extraParamsBundle.putString("libraryVersion", "1.2");
                  if (rewarded) {
                     extraParamsBundle.putString("rewardToken", params.c.b.optString("rewardToken"));
                     int childDirected = billingClientImpl.b;
                     // childDirected is added only when its value is 1 or 2; any other value
                     // leaves the key out.
                     if (childDirected == 1 || childDirected == 2) {
                        extraParamsBundle.putInt("childDirected", billingClientImpl.b);
                     }
                  }
                  int apiVersion = params.a() ? 7 : 6;
                  buyIntentBundle = ((d.b.c.a.a_2.a_3.a_4) billingClientImpl.f)
                        .a(apiVersion, billingClientImpl.e.getPackageName(), sku, skuType, null, extraParamsBundle);
               } else if (replaceSku) {
                  buyIntentBundle = ((d.b.c.a.a_2.a_3.a_4) billingClientImpl.f)
                        .a(5, billingClientImpl.e.getPackageName(), Arrays.asList(new String[]{params.d}), sku, "subs", null);
               } else {
                  buyIntentBundle = ((d.b.c.a.a_2.a_3.a_4) billingClientImpl.f)
                        .a(3, billingClientImpl.e.getPackageName(), sku, skuType, null);
               }
               // A non-zero code from the returned bundle is passed to a(int), and no activity is
               // started.
               int responseCode = d.b.a.b.a_2.a(buyIntentBundle, "BillingClient");
               if (responseCode != 0) {
                  d.b.a.b.a_2.c("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                  billingClientImpl.a(responseCode);
                  return;
               }
               Intent intent = new Intent(activity, ProxyBillingActivity.class);
               intent.putExtra("result_receiver", billingClientImpl.m);
               intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
               activity.startActivity(intent);
            } catch (RemoteException e) {
               // A RemoteException is reported as -1 through a(int) and is not thrown to the
               // caller.
               d.b.a.b.a_2.c("BillingClient",
                     "RemoteException while launching launching replace subscriptions flow: ; for sku: "
                     + sku + "; try to reconnect");
               billingClientImpl.a(-1);
            }
         }
      };

      if (ready) {
         executeOnConnectedService.run();
      } else {
         try {
            startSetup(executeOnConnectedService);
         } catch (Exception e) {
            return;
         }
      }
   }

   /**
    * On code 0, each purchase's JSON and signature are checked and only the valid ones are
    * appended to purchases; an IOException during the check counts as an invalid signature.
    */
   @Override
   public void a(int resultCOde, List<d.b.a.a.g_2> purchases) {
      if (resultCOde == 0) {
         for (d.b.a.a.g_2 purchase : purchases) {
            boolean signatureValid;
            String originalJson = purchase.a();
            String signature = purchase.b();
            try {
               //метод валидации
               signatureValid = d.d.c.r.e_2.a("YOUR_BASE64_PUBLIC_KEY", originalJson, signature);
            } catch (IOException e) {
               Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
               signatureValid = false;
            }
            // Проверяем подпись полезной нагрузки.
            if (!signatureValid) {
               Log.d(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            } else {
               Log.d(TAG, "Got a verified purchase: " + purchase);
               this.purchases.add(purchase);
            }
         }
         // The flag is set only when at least one verified purchase is held, and this method never
         // sets it back to false; the listener then receives the shared list itself, even when it
         // is empty.
         if (!this.purchases.isEmpty()) {
            store.setPurchased(true);
         }
         // Отправка данных о покупках через обратный вызов
         listener.onPurchasesLoaded(this.purchases);

      } else if (resultCOde == 1) {
         // Обрабатываем отмену покупки.
         Log.d(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");

      }else if(resultCOde == 7){
         // Code 7 shows a short toast on context; codes other than 0, 1 and 7 are only logged.
         Log.d(TAG, "onPurchasesUpdated() - item already owned");
         // The billing service reports that the user has already purchased the non-consumable item
         Toast.makeText(context, "ITEAM ALREADY OWNED", Toast.LENGTH_SHORT).show();
      }
      else {
         Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCOde);
      }
   }

   //передает выход в очередь
   public void querySkuDetailsAsync(String itemType, final List<String> skuList, final d.b.a.a.j listener) {
      // Запрос выполняется, когда клиент подключён к сервису биллинга.
      Runnable queryRequest = new Runnable() {
         @Override
         public void run() {
            // The copy is made when the request runs, so later changes to the caller's list do not
            // affect the query.
            ArrayList<String> skuListCopy = new ArrayList<>(skuList);
            // Запрос информации об элементе, описанном в скулисте.
            d.b.a.a.j listenerWrapper = new d.b.a.a.j() {

               @Override
               public void a(int responseCode, List<d.b.a.a.i> skuDetailsList) {
                  listener.a(responseCode,skuDetailsList);
               }
            };
            // Failures pass a null list: -1 when a() is false, and 5 when itemType is null or
            // empty; otherwise the task goes to the client's executor and reports through the
            // wrapper.
            d.b.a.a.c_2 billingClientImpl = (d.b.a.a.c_2) billingClient;
            if (!billingClientImpl.a()) {
               listenerWrapper.a(-1, null);
            } else if (TextUtils.isEmpty(itemType)) {
               d.b.a.b.a_2.c("BillingClient", "Please fix the input params. SKU type can't be empty.");
               listenerWrapper.a(5, null);
            } else {
               d.b.a.a.d_2 queryTask = new d.b.a.a.d_2(billingClientImpl, itemType, skuListCopy, listenerWrapper);
               // The executor is created on first use, with the thread count from d.b.a.b.a_2.a,
               // and then reused.
               if (billingClientImpl.l == null) {
                  billingClientImpl.l = Executors.newFixedThreadPool(d.b.a.b.a_2.a);
               }
               billingClientImpl.l.submit(queryTask);
            }
         }
      };
      if (ready) {
         queryRequest.run();
      } else {
         // Выполнение этого метода в будущем, как только клиент восстановит соединение.
         try {
            startSetup(queryRequest);
         } catch (Exception e) {
            return;
         }
      }
   }

   /**
    * With a null billingClient nothing happens and executeOnSuccess is dropped; the listener sets
    * ready and runs the Runnable only on code 0, but records lastResultCode for every code.
    */
   public void startSetup(Runnable executeOnSuccess) {
      if (billingClient != null) {
         d.b.a.a.e_2 billingClientStateListener = new d.b.a.a.e_2() {
            @Override
            public void a(int billingResponseCode) {
               Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
               if (billingResponseCode == 0) {
                  ready = true;
                  if (executeOnSuccess != null) {
                     executeOnSuccess.run();
                  }
               }
               lastResultCode = billingResponseCode;
            }
         };

         d.b.a.a.c_2 bClient = (d.b.a.a.c_2) billingClient;
         // If a() is true the listener gets 0 at once and the Runnable runs synchronously; if
         // field a is 1 or 3 the listener gets 5 and the Runnable is dropped.
         if (bClient.a()) {
            d.b.a.b.a_2.b("BillingClient", "Service connection is valid. No need to re-initialize.");
            billingClientStateListener.a(0);
         } else
         if (bClient.a == 1) {
            d.b.a.b.a_2.c("BillingClient", "Client is already in the process of connecting to billing service.");
            billingClientStateListener.a(5);
         } else
         if (bClient.a == 3) {
            d.b.a.b.a_2.c("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            billingClientStateListener.a(5);
         } else{
            // a is set to 1 before binding and reset to 0 below on each failed path, so a later
            // call can try again.
            bClient.a = 1;
            // Регистрация приёмника обновлений покупок (один раз).
            d.b.a.a.a_2 broadcastManager = bClient.d_5;
            d.b.a.a.a_2.b_2 broadcastReceiver = broadcastManager.b;
            Context receiverContext = broadcastManager.a;
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            // The receiver's b flag keeps the purchase-update receiver from being registered twice
            // across repeated setups.
            if (!broadcastReceiver.b) {
               receiverContext.registerReceiver(broadcastManager.b, filter);
               broadcastReceiver.b = true;
            }
            d.b.a.b.a_2.b("BillingClient", "Starting in-app billing setup.");
            // g is built around the state listener; when bindService succeeds, this method returns
            // without calling the listener itself.
            bClient.g = bClient.new b_2(billingClientStateListener, null);
            Intent billingServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            billingServiceIntent.setPackage("com.android.vending");
            // Only the first resolved service is used, and setup fails unless it belongs to
            // "com.android.vending" and has a class name.
            List<ResolveInfo> intentServices = bClient.e.getPackageManager().queryIntentServices(billingServiceIntent, 0);
            if (intentServices != null && !intentServices.isEmpty()) {
               ResolveInfo resolveInfo =intentServices.get(0);
               if (resolveInfo.serviceInfo != null) {
                  String packageName =resolveInfo.serviceInfo.packageName;
                  String className = resolveInfo.serviceInfo.name;
                  if (!"com.android.vending".equals(packageName) || className == null) {
                     d.b.a.b.a_2.c("BillingClient", "The device doesn't have valid Play Store.");
                  } else {
                     ComponentName componentName = new ComponentName(packageName, className);
                      Intent explicitServiceIntent = new Intent(billingServiceIntent);
                     explicitServiceIntent.setComponent(componentName);
                     explicitServiceIntent.putExtra("libraryVersion", "1.2");
                     // Flag 1 is Context.BIND_AUTO_CREATE.
                     if (bClient.e.bindService(explicitServiceIntent, bClient.g, 1)) {
                        d.b.a.b.a_2.b("BillingClient", "Service was bonded successfully.");
                        return;
                     }
                     d.b.a.b.a_2.c("BillingClient", "Connection to Billing service is blocked.");
                  }
               }
            }
            // Reached when no matching service resolves or the bind fails; the listener gets 3,
            // and ready is not changed.
            bClient.a = 0;
            d.b.a.b.a_2.b("BillingClient", "Billing service unavailable on device.");
            billingClientStateListener.a(3);
         }
      }
   }
   //обработчик покупок
   public interface PurchaseCallback{
      /**
       * Receives the verified purchase list after each result with code 0; the list may be empty.
       */
      void onPurchasesLoaded(List<d.b.a.a.g_2> purchases);
      /**
       * Called when the constructor's setup reports code 0, before its first purchase query.
       */
      void onBillingReady();
   }

}
