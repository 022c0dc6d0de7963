/*
 * Hosts the main screen: a toolbar with a navigation drawer, a content frame holding
 * MainFragment_, and, when the internet_publica resource flag is set, a status bar for the public
 * Wi-Fi network. Drawer entries are rebuilt from resource flags and login state, and taps are
 * routed by comparing the tapped label with the injected string resources. Public-network status
 * comes from application.checkInternetPublicaStatus() on a background thread, is kept in
 * connectionStatus and then drawn on the UI thread. Status checks are also triggered through
 * MyObservable. Alerts that arrive as the mensagensDaGuarda extra, at launch or through
 * onNewIntent, are shown in a dialog and reported to the web service.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Activities.Servicos.GuardaDialog;
import br.com.ixnorio.primespotcity.Activities.Servicos.MensagensGuardaActivity_;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Api.YoutubeApi;
import br.com.ixnorio.primespotcity.Constants;
import br.com.ixnorio.primespotcity.Fragments.MainFragment_;
import br.com.ixnorio.primespotcity.Models.NotificacaoRecebida;
import br.com.ixnorio.primespotcity.Models.Status;
import br.com.ixnorio.primespotcity.Models.Vitoria.Alerta;
import br.com.ixnorio.primespotcity.MySharedPreferences_;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Utils.MyObservable;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity implements Observer {

	public static final String MENSAGENS_DA_GUARDA_EXTRA = "mensagensDaGuarda";
	@ViewById FrameLayout
			contentFrame;
	@ViewById Toolbar
			toolbar;
	@ViewById ListView
	leftDrawerList;
	@ViewById DrawerLayout
			drawerLayout;
	/**
	 * Drawer labels; leftDrawerListItemClicked finds the tapped entry by string equality with
	 * these, so two resources with the same text would both go to the first matching branch.
	 */
	@StringRes String
			mensagens_guarda,
			inicio,
			ajuda,
			avaliar,
			compartilhar,
			sobre,
			internetPublica,
			configuracoes,
			login,
			logout,
			conta;
	@RestService RestApi
			restApi;
	@RestService YoutubeApi
	youtubeApi;
	@App PrimeApplication
			application;
	@Bean MyErrorHandler
			myErrorHandler;
	@ViewById ImageView
			internetStatusIcon;
	@ViewById TextView
			internetStatusText;
	@ViewById View
			internetPublicaView;
	@Pref MySharedPreferences_
			preferences;

	/**
	 * Alert waiting to be shown once init has built the screen; init clears it after showing so it
	 * is shown once.
	 */
	@Extra Alerta
			mensagensDaGuarda;
	/**
	 * When true, the next onResume opens the login prompt instead of a status check, then resets
	 * it so later resumes go back to checking.
	 */
	@Extra boolean
			shouldAskLogin;

	ActionBarDrawerToggle drawerToggle;
	/**
	 * Drawer position of the screen being shown; it starts at -1 so that the first selectScreen(0)
	 * is not mistaken for the screen already open.
	 */
	Integer currentItem = -1;
	QuickAdapter<String> adapter;
	/**
	 * Labels in the drawer in display order; they are refilled into the adapter as a whole, so a
	 * click position indexes this list directly.
	 */
	ArrayList<String> sections = new ArrayList<>();
	/**
	 * Progress dialog made by createDialog, kept so dismissDialog can close it later.
	 */
	Dialog dialog;
	/**
	 * Last result of checkInternetPublicaStatus; updateInternetPublicaViews picks the status text
	 * from it for 0, 1 and 2, and any other value leaves the text unchanged.
	 */
	int connectionStatus = 0;

	@Override
	protected void attachBaseContext(Context newBase) {

		// Wraps the base context with Calligraphy so views inflated by this activity go through
		// its font handling.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Reads the alert here so that init, which runs after the layout is built, can show it.
		if (extras != null && extras.containsKey(MENSAGENS_DA_GUARDA_EXTRA)) {
			Log.d("Firebase", "onCreate: extra msg guarda");
			mensagensDaGuarda = (Alerta) intent.getExtras().getSerializable(MENSAGENS_DA_GUARDA_EXTRA);
		}

		// Runs on each creation of the activity; savePublicNetwork adds nothing when the network
		// is already saved.
		if (getResources().getBoolean(R.bool.internet_publica))
			savePublicNetwork();
	}

	@Override
	protected void onResume() {

		super.onResume();

		Log.d("Conta", "onResume: ");

		// Rebuilt on each resume because login state may change while another activity such as
		// LoginActivity_ is in front, which swaps the conta and login entries.
		setupDrawerSections();

		if (getResources().getBoolean(R.bool.internet_publica)) {
			// The login prompt takes the place of the status check; its "no" button starts the
			// check itself.
			if (shouldAskLogin) {
				askLogin();
				shouldAskLogin = false;
			} else {
				checkInternetPublicaStatusInBackground();
			}
		} else {
			internetPublicaView.setVisibility(View.GONE);
		}
	}

	@AfterInject
	void afterInject() {

		// restApi points at the public-internet URL by default; enviaNotificacaoRecebida switches
		// it for one call and then restores this URL.
		restApi.setRootUrl(Constants.INTERNET_PUBLICA_URL);
		restApi.setRestErrorHandler(myErrorHandler);
		youtubeApi.setRestErrorHandler(myErrorHandler);
	}

	@AfterViews
	void init() {

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Every notification from MyObservable triggers update, which runs a status check that
		// shows a dialog, until onDestroy removes this observer.
		MyObservable.getInstance().addObserver(this);

		leftDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
												R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();

		// Created once and left empty here; setupDrawerSections fills it on each resume.
		if (adapter == null)
			adapter = new QuickAdapter<String>(this, R.layout.drawer_item) {
				@Override
				protected void convert(BaseAdapterHelper helper, String section) {
					helper.setText(R.id.section_name, section);
				}
			};

		leftDrawerList.setAdapter(adapter);

		// Finishes the activity when the fragment back stack becomes empty.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {

				if (getSupportFragmentManager().getBackStackEntryCount() == 0) finish();
			}
		});

		// With currentItem still at -1, this always goes to the replace branch and puts
		// MainFragment_ in the content frame.
		selectScreen(0);

		Log.d("Firebase", "init: " + String.valueOf(mensagensDaGuarda != null));

		if (mensagensDaGuarda != null) {
			showMensagensGuardaDialog(mensagensDaGuarda);
			mensagensDaGuarda = null;
		}

		// Must run before showTutorialIfFirstOpen, which clears firstLaunch; in the reverse order
		// the permission would never be requested.
		if (preferences.firstLaunch().get()) {
			askLocationPermission();
		}
		showTutorialIfFirstOpen();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void setupDrawerSections() {

		sections.clear();

		// The start entry is always at index 0, the position init selects.
		sections.add(inicio);

		// The second slot holds either settings or rating, never both.
		if (getResources().getBoolean(R.bool.show_configuracoes)) {
			sections.add(configuracoes);
		} else {
			sections.add(avaliar);
		}
		sections.add(compartilhar);
		if (getResources().getBoolean(R.bool.show_alerta))
			sections.add(mensagens_guarda);
		if (getResources().getBoolean(R.bool.login)) {
			if (application.isLoggedIn()) sections.add(conta);
			else sections.add(login);
		}
		// Clears and refills the adapter from sections so its rows and the list's positions stay
		// aligned.
		adapter.clear();
		adapter.addAll(sections);
		adapter.notifyDataSetChanged();
	}

	private void showTutorialIfFirstOpen() {

		// The flag is cleared before the tutorial starts, so the tutorial opens on first launch
		// only.
		if (preferences.firstLaunch().get()) {
			preferences.firstLaunch().put(false);
			MyTutorialActivity_.intent(MainActivity.this).start();
		}
	}

	public void setToolbarColor(int color) {

		toolbar.setBackgroundColor(color);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@ItemClick
	public void leftDrawerListItemClicked(int position) {

		// Branches are tested in order; a label that matches none of them does nothing beyond
		// restoring the check mark.
		String chosen = sections.get(position);

		if (chosen.equals(inicio)) {
			selectScreen(position);
		} else {
			// Entries that open another activity or dialog leave the shown screen in place, so the
			// check mark goes back to currentItem.
			leftDrawerList.setItemChecked(currentItem, true);

			if (chosen.equals(configuracoes)) {
				configuracoesClicked();
			} else if (chosen.equals(avaliar)) {
				rateAppClicked();
			} else if (chosen.equals(compartilhar)) {
				shareAppClicked();
			} else if (chosen.equals(mensagens_guarda)) {
				mensagensGuardaClicked();
			} else if (chosen.equals(sobre)) {
				aboutIxnorioClicked();
			} else if (chosen.equals(ajuda)) {
				ajudaClicked();
			} else if (chosen.equals(logout)) {
				logoutClicked();
			} else if (chosen.equals(login)) {
				loginClicked();
			} else if (chosen.equals(conta)) {
				contaClicked();
			}
		}
	}

	@Background
	void loginClicked() {
		LoginActivity_.intent(MainActivity.this).start();
	}

	@Background
	void logoutClicked() {
		// Called on a background thread; after logout the status is checked again and the drawer
		// is rebuilt, and the REUSE UI-thread annotation on setupDrawerSections moves that work
		// onto the UI thread.
		application.logout();

		if (getResources().getBoolean(R.bool.internet_publica))
			checkInternetPublicaStatusInBackground();
		setupDrawerSections();
	}

	void contaClicked() {

		ContaActivity_.intent(MainActivity.this).start();
	}

	public void configuracoesClicked() {

		Intent it = new Intent(this, ConfiguracoesActivity.class);
		Log.d("Configuracoes", "configuracoesClicked: " + it.getAction());

		startActivity(it);
	}

	public void ajudaClicked() {

		MyTutorialActivity_.intent(MainActivity.this).start();
	}

	public void shareAppClicked() {

		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");

			// The share_app_text format is filled with the app name first and the share link
			// second.
			String shareText = String.format(getString(R.string.share_app_text), getString(R.string.app_name),
											 getString(R.string.share_link));

			share.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(Intent.createChooser(share, getString(R.string.share_using)));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.share_app_error), Toast.LENGTH_SHORT).show();
		}
	}

	public void mensagensGuardaClicked() {
		MensagensGuardaActivity_.intent(MainActivity.this).start();
	}

	public void rateAppClicked() {

		// Two-step rating flow: "yes" leads to clickedOnLike and its store prompt, "no" leads to
		// clickedOnDontLike and its feedback e-mail prompt.
		new AlertDialog.Builder(this).
			setTitle(getString(R.string.rate_app_action))
						  .setMessage(getString(R.string.liked_app_question))
						  .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int which) {
				clickedOnLike();
			}
		})
						  .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clickedOnDontLike();
			}
		}).show();
	}

	public void clickedOnLike() {

		new AlertDialog.Builder(MainActivity.this).
			setTitle(getString(R.string.rate_app_action))
												  .setMessage(getString(R.string.liked_app_true))
												  .setPositiveButton(android.R.string.yes,
																	 new DialogInterface.OnClickListener() {
																		 public void onClick(DialogInterface dialog, int which) {
					IxnorioUtils.playIntent(MainActivity.this, getPackageName());
				}
			})
												  .setNegativeButton(android.R.string.cancel,
																	 new DialogInterface.OnClickListener() {
																		 public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
	}

	public void clickedOnDontLike() {

		new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.rate_app_action))
												  .setMessage(getString(R.string.liked_app_false))
												  .setPositiveButton(android.R.string.yes,
																	 new DialogInterface.OnClickListener() {
																		 public void onClick(DialogInterface dialog, int which) {
					// The e-mail subject is fixed text followed by the app name.
					IxnorioUtils.emailIntent(MainActivity.this, getString(R.string.app_mail),
												"Opini\u00e3o sobre o aplicativo " + getString(R.string.app_name));
				}
			})
												  .setNegativeButton(android.R.string.cancel,
																	 new DialogInterface.OnClickListener() {
																		 public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
	}

	public void aboutIxnorioClicked() {

		SobreActivity_.intent(MainActivity.this).start();
	}

	private void askLocationPermission() {

		// Asks for both permissions only when neither fine nor coarse location is granted; if
		// either one is granted, nothing is requested.
		if (ActivityCompat.checkSelfPermission(this,
											   Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
			ActivityCompat.checkSelfPermission(this,
											   Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
											  new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
													  Manifest.permission.ACCESS_COARSE_LOCATION},
											  2233);
		}
	}

	@UiThread
	public void replaceFragment(Fragment f) {

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Replaces whatever is in content_frame; the transaction is not added to the back stack.
		fragmentTransaction.replace(R.id.content_frame, f);
		fragmentTransaction.commit();
	}

	public void selectScreen(int position) {

		// currentItem is an Integer, so it is checked for null before being unboxed; for example,
		// tapping position 0 while 0 is shown only closes the drawer.
		if (currentItem != null && currentItem == position) {
			// The current item is the same as the new one, close drawer
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			Fragment fragment = new MainFragment_();

			currentItem = position;
			leftDrawerList.setItemChecked(currentItem, true);

			replaceFragment(fragment);

			drawerLayout.closeDrawer(Gravity.LEFT);
		}
	}

	@UiThread
	public void showToast(String message) {

		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void savePublicNetwork() {

		// An empty SSID resource turns the whole step off.
		if (!getString(R.string.ssid_internet_publica).isEmpty()) {
			// WifiConfiguration SSIDs are stored in double quotes, so the name is quoted both for
			// comparing with saved entries and for adding a new one.
			final String networkSSID = "\"" + getString(R.string.ssid_internet_publica) + "\"";

			final WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null && wifiManager.isWifiEnabled()) {
				List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

				if (configuredNetworks != null) {
					boolean estaSalvo = false;
					// Scans every saved entry, with no early exit, to learn whether the network is
					// already saved, and logs each entry on the way.
					for (WifiConfiguration network : configuredNetworks) {
						if (network.SSID != null && network.SSID.equals(networkSSID)) {
							estaSalvo = true;
						}

						Log.d("MainActivity", "savePublicNetwork: ssid " + network.SSID +
											  " / networkId " + network.networkId);
					}
					Log.d("MainActivity", "savePublicNetwork: connectioninfo ssid " +
										  wifiManager.getConnectionInfo().getSSID() + " / networkId " +
										  wifiManager.getConnectionInfo().getNetworkId());

					if (!estaSalvo) {
						// Adds the SSID as an open network, with no key management.
						WifiConfiguration wifiConfiguration = new WifiConfiguration();
						wifiConfiguration.SSID = networkSSID;
						wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						int id = wifiManager.addNetwork(wifiConfiguration);

						// addNetwork returns -1 on failure; the device switches to the new network
						// only when it is not connected to any network, so an existing connection
						// is kept.
						if (id != -1 && wifiManager.getConnectionInfo().getNetworkId() == -1) {
							wifiManager.disconnect();
							wifiManager.enableNetwork(id, true);
							wifiManager.reconnect();
						}
					}
				}
			} else {
				Log.d("MainActivity", "savePublicNetwork: wifi not enabled");
			}
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void createDialog() {

		// Not cancelable, so the message stays up until dismissDialog closes it.
		dialog = new AlertDialog.Builder(this).setMessage("Checando conex\u00e3o...")
											  .setTitle(null).setCancelable(false)
											  .show();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void dismissDialog() {

		if (dialog != null && dialog.isShowing()) dialog.dismiss();
	}

	@Background
	void checkInternetPublicaStatusInBackground() {

		// The check runs off the UI thread; the view update is then posted to the UI thread.
		connectionStatus = application.checkInternetPublicaStatus();
		updateInternetPublicaViews();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void updateInternetPublicaViews() {

		switch (connectionStatus) {
			case 0:
				internetStatusText.setText("Desconectado");
				break;
			case 1:
				internetStatusText.setText("Clique para autenticar-se");
				break;
			case 2:
				internetStatusText.setText("Conectado");
				break;
		}
	}

	@Click
	void internetPublicaViewClicked() {
		checkInternetPublicaStatusInForeground();
	}

	@Background
	void checkInternetPublicaStatusInForeground() {

		Log.d("SPOT_", "checkInternetPublicaStatusInForeground");
		// Called from a background thread, so createDialog and dismissDialog are posted to the UI
		// thread in that order, with the blocking status check running between them.
		createDialog();

		connectionStatus = application.checkInternetPublicaStatus();

		dismissDialog();
		// 0 shows a "not connected" toast, 1 opens the login prompt, 2 shows a "connected" toast.
		switch (connectionStatus) {
			case 0:
				showToast(
						"Voc\u00ea n\u00e3o est\u00e1 conectado a uma rede p\u00fablica! Conecte-se a uma rede p\u00fablica e tente novamente.");
				break;
			case 1:
				askLogin();
				break;
			case 2:
				showToast("Voc\u00ea est\u00e1 conectado \u00e0 rede p\u00fablica.");
				break;
		}
		// The status text is refreshed whatever the result.
		updateInternetPublicaViews();
	}

	@UiThread
	void askLogin() {

		String title = "Fa\u00e7a seu login";
		// "Yes" opens LoginActivity_; "no" runs a background status check so the status bar still
		// updates.
		new AlertDialog.Builder(this).setTitle(title)
									 .setMessage(
											 "Para desfrutar da internet p\u00fablica voc\u00ea precisa realizar o login. Deseja fazer login ou criar seu cadastro no aplicativo?")
									 .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
										 public void onClick(DialogInterface dialog, int which) {
				LoginActivity_.intent(MainActivity.this).start();
			}
		})
									 .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				checkInternetPublicaStatusInBackground();
			}
		}).show();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void setInternetPublicaVisibility(int visibility) {
		internetPublicaView.setVisibility(visibility);
	}

	@Override
	public void update(Observable observable, Object data) {
		// The observable and its data are ignored; each notification runs the full check with its
		// progress dialog.
		checkInternetPublicaStatusInForeground();
	}

	@Override
	protected void onDestroy() {
		MyObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		Log.d("Firebase", "onNewIntent: " + extras);
		// When the activity is already running, the alert is shown at once instead of waiting in
		// the mensagensDaGuarda field.
		if (extras != null && extras.containsKey(MENSAGENS_DA_GUARDA_EXTRA)) {
			Log.d("Firebase", "onNewIntent: alerta extra");
			Alerta alerta = (Alerta) intent.getExtras().getSerializable(MENSAGENS_DA_GUARDA_EXTRA);
			showMensagensGuardaDialog(alerta);
		}

		super.onNewIntent(intent);
	}

	private void showMensagensGuardaDialog(Alerta alerta) {
		// The dialog is shown first; the receipt is then sent on a background thread.
		GuardaDialog.mensagensGuardaDialog(alerta, this).show();
		enviaNotificacaoRecebida(alerta);
	}

	@Background
	void enviaNotificacaoRecebida(Alerta alerta) {
		// Reports type "ALERTA" with the alert's title; the user's name is added only when someone
		// is logged in.
		NotificacaoRecebida notificacaoRecebida = new NotificacaoRecebida("ALERTA", alerta.getTitulo());

		if (application.isLoggedIn())
			notificacaoRecebida.setUsuario(application.getUsuario().getNome());

		// Points the shared restApi at ws_url for this one call, then sets it back to the
		// public-internet URL that the rest of the class expects.
		restApi.setRootUrl(getString(R.string.ws_url));
		Status resposta = restApi.enviaNotificacaoRecebida(notificacaoRecebida);
		restApi.setRootUrl(Constants.INTERNET_PUBLICA_URL);

		Log.d("Notificacao_Main", "enviaNotificacaoRecebida: " + resposta);
	}
}
