/*
 * Runs the Bluetooth setup screen for a two-player match: one player makes the device discoverable
 * and waits, the other picks the opponent from DeviceListActivity, and a BluetoothChatService
 * reports progress back through mHandler. The int m_mode tracks which screen is shown (0 setup, 1
 * waiting as host, 2 device list open, 3 connecting to a chosen device, 4 connected and counting
 * down), and button clicks, activity results and service messages each move it. When a connection
 * is reported in mode 1 or 3, a what-100 message on m_wait_handler fires after 7000 ms, sets
 * s_bluetooth_ok_flag and finishes the activity, so onPause and onDestroy leave the static
 * s_ChatService running. Back, a toast message or a repeated connection event cancel that message
 * and return to mode 0.
 */
package jp.evvonix.android;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.co.melvinor.sf4ce.R;

/**
 * The activity never sends game data itself; its job ends either by setting s_bluetooth_ok_flag
 * and finishing, or by finishing with the flag false when the player backs out or Bluetooth is
 * unavailable or refused.
 */
public class BluetoothChat extends Activity {
    private static final String   TAG = "BluetoothChat";

    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * Of these message codes, mHandler acts only on MESSAGE_STATE_CHANGE and MESSAGE_TOAST; a
     * message with any other what value falls through the switch and changes nothing.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Each request code routes one startActivityForResult call to its own case in
     * onActivityResult: the device list, the system enable prompt and the discoverable prompt.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_DISCOVER = 3;

    // Layout Views
    private TextView m_text_view;
    /**
     * The buttons are looked up once in onCreate and then shown, hidden and relabelled by the
     * handlers as m_mode changes.
     */
    private Button m_button_discover;
    private Button m_button_scan;
    private Button m_button_back;

    // Name of the connected device
    private String       m_ConnectedDeviceName = null;
    // Local Bluetooth adapter
    private BluetoothAdapter m_BluetoothAdapter = null;
    // Member object for the chat services
    public static BluetoothChatService s_ChatService = null;

    /**
     * Screen state: 0 setup with both choice buttons, 1 waiting to be found, 2 device list open, 3
     * connecting to a chosen device, 4 connected and counting down. The Back button and the
     * connected event both branch on this value, so a new state must be handled in both places.
     */
    private int m_mode;
    /**
     * Set when the device list is launched so that the onPause caused by opening that list skips
     * the teardown once; onPause clears it again.
     */
    private boolean m_list_start_flag;

    /**
     * Becomes true only when the delayed hand-off fires; onPause and onDestroy read it to decide
     * whether to stop and drop s_ChatService, and onCreate resets it to false.
     */
    public static boolean s_bluetooth_ok_flag = false;
    /**
     * Stays false when the device has no Bluetooth adapter, because onCreate clears it first and
     * sets it only after the adapter lookup succeeds.
     */
    public static boolean m_bCanUseBluetooth = false;	// Bluetoothアダプタがあるか?

    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    /**
     * Chooses the display language from the launching intent: 0 Japanese, 1 English, 2 French, 3
     * Korean. Every text block tests these four values in turn, so any other value leaves the text
     * as the layout set it.
     */
    public static int s_lang = 0;

    // Fires after the connection has settled: hand over to the game
    private Handler m_wait_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The flag has to be set before finish so that onPause and onDestroy, which run after
            // this, see true and keep the connected service for the game.
            BluetoothChat.s_bluetooth_ok_flag = true;
            BluetoothChat.this.finish();
        }
    };

    // The Handler that gets information back from the BluetoothChatService
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the handler, so the view updates below are made on
            // the UI thread even though the service reports from its own threads.
            switch (msg.what) {
	            case MESSAGE_STATE_CHANGE:
	                // Only state 3 is handled; other state values from the service leave the
	                // screen and m_mode as they are.
	                switch (msg.arg1) {
					case 3:	// connected
					    // Modes 1 and 3 are the two ways the player asked for a connection, as
					    // host or as joiner, so only these start the countdown to the game.
					    if (m_mode == 1 || m_mode == 3) {
					    	// これは対戦相手の接続を待機中
					    	
				        	Message m = new Message();
				        	m.what = 100;
				        	// What 100 is used as the token for the pending hand-off. Every cancel
				        	// path (Back in mode 3 or 4, a toast message, a second connected event,
				        	// onPause, onDestroy)
				        	// removes what 100, so the 7000 ms delay can still be cancelled before
				        	// the game starts.
				        	m_wait_handler.sendMessageDelayed(m, 7000);

				        	// The waiting text is replaced with a preparing message while the 7000
				        	// ms countdown runs; the Back button keeps its return label from mode
				        	// 1 or 3.
				        	if(s_lang == 0){
				        		m_text_view.setText("通信の準備をしています...");
				        	}
				        	else if(s_lang == 1){
				        		m_text_view.setText("Preparing to transmit data...");
				        	}
				        	else if(s_lang == 2){
				        		m_text_view.setText("Préparation des données...");
				        	}
				        	else if(s_lang == 3){
				        		m_text_view.setText("통신 준비를 하고 있습니다.");
				        	}
				        	// Mode 4 lets Back cancel the countdown. A second connected event in
				        	// mode 4 reaches the else branch below, which cancels the hand-off and
				        	// restarts the service.
				        	m_mode = 4;
					    }
					    else if (m_mode == 2) {	// デバイスリストから選択した接続
				        	// A connection that arrives while the device list is open (mode 2) is
				        	// not used: the service is restarted and m_mode stays 2 until
				        	// onActivityResult moves it to 3 or 0.
				        	if(s_ChatService != null){
				        		s_ChatService.start();
				        	}
					    }
					    else {
				        	// Reached in mode 0 or 4. In mode 4 this is a second connection while
				        	// a hand-off is pending, so the pending what-100 message is removed
				        	// first; otherwise the earlier countdown would still finish the
				        	// activity after the screen was reset.
				        	m_wait_handler.removeMessages(100);
				        	if(s_ChatService != null){
				        		s_ChatService.start();
				        	}

							if(s_lang == 0){
								m_text_view.setText("■Bluetooth接続準備■\n\nひとりが「接続を待機する」を選択し、\nもうひとりが「端末を検索する」を選択して\n対戦相手の端末名を選択してください。");
							}
							else if(s_lang == 1){
								m_text_view.setText("■Connect Via Bluetooth■\n\nPlease have one player select \"Wait for Connection\".\nThe other player should select \"Search for Devices\"\nand then choose their opponent's device.");
							}
							else if(s_lang == 2){
								m_text_view.setText("■Connexion via Bluetooth■\n\nUn joueur doit sélectionner \"Attendre une connexion\".\nL'autre joueur doit sélectionner \"Chercher des appareils\"\npuis choisir l'appareil de son adversaire.");
							}
							else if(s_lang == 3){
								m_text_view.setText("■Bluetooth접속준비■\n\n한 쪽에서「접속 대기」를 선택하고\n다른 쪽에서「기기 검색」을 선택 후\n대전상대의 기기명을 선택하세요.");
							}
					        // Both choice buttons are shown again because modes 1 and 4 had hidden
					        // them.
					        m_button_discover.setVisibility(View.VISIBLE);
					        m_button_scan.setVisibility(View.VISIBLE);
							if(s_lang == 0){
								m_button_back.setText("戻る");
							}
							else if(s_lang == 1){
								m_button_back.setText("Back");
							}
							else if(s_lang == 2){
								m_button_back.setText("Retour");
							}
							else if(s_lang == 3){
								m_button_back.setText("돌아갑니다.");
							}
							// Back to the setup screen, so the next Back press finishes the
							// activity instead of returning here.
							m_mode = 0;
					    }
					    break;
	                }
					break;

	            case MESSAGE_TOAST:
            		// A toast message is handled as a connection attempt that ended: without a
            		// service nothing changes, otherwise any pending hand-off is cancelled and the
            		// screen returns to setup.
            		if (s_ChatService != null) {
	                	if(m_wait_handler.hasMessages(100) == true) {
	                		m_wait_handler.removeMessages(100);
	                	}

	                	// Restarted so the service can accept or make a fresh connection from the
	                	// setup screen.
	                	s_ChatService.start();

						if(s_lang == 0){
							m_text_view.setText("■Bluetooth接続準備■\n\nひとりが「接続を待機する」を選択し、\nもうひとりが「端末を検索する」を選択して\n対戦相手の端末名を選択してください。");
						}
						else if(s_lang == 1){
							m_text_view.setText("■Connect Via Bluetooth■\n\nPlease have one player select \"Wait for Connection\".\nThe other player should select \"Search for Devices\"\nand then choose their opponent's device.");
						}
						else if(s_lang == 2){
							m_text_view.setText("■Connexion via Bluetooth■\n\nUn joueur doit sélectionner \"Attendre une connexion\".\nL'autre joueur doit sélectionner \"Chercher des appareils\"\npuis choisir l'appareil de son adversaire.");
						}
						else if(s_lang == 3){
							m_text_view.setText("■Bluetooth접속준비■\n\n한 쪽에서「접속 대기」를 선택하고\n다른 쪽에서「기기 검색」을 선택 후\n대전상대의 기기명을 선택하세요.");
						}
				        m_button_discover.setVisibility(View.VISIBLE);
				        m_button_scan.setVisibility(View.VISIBLE);
						if(s_lang == 0){
							m_button_back.setText("戻る");
						}
						else if(s_lang == 1){
							m_button_back.setText("Back");
						}
						else if(s_lang == 2){
							m_button_back.setText("Retour");
						}
						else if(s_lang == 3){
							m_button_back.setText("돌아갑니다.");
						}
						// Same reset as the non-waiting connected case, so both paths leave the
						// screen in mode 0 with both choice buttons visible.
						m_mode = 0;
            		}
	                break;
            }
        }

    };

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The window feature request below must come before setContentView, which is why the
        // layout is set only after both window calls.
        super.onCreate(savedInstanceState);

        // Set up the window layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);	// titleバーを表示しない
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main0);

        // Cleared before the adapter lookup so a device without Bluetooth reports false even if an
        // earlier instance had set it.
        m_bCanUseBluetooth = false;

        // Get local Bluetooth adapter
        m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (m_BluetoothAdapter == null) {
            // Without an adapter the activity closes with s_bluetooth_ok_flag unchanged, and none
            // of the views or listeners below are set up.
            finish();
        }
        else {
            m_bCanUseBluetooth = true;
            Intent intent = getIntent();
            // The language arrives as an int extra named "ID"; a caller that omits it gets 0, the
            // Japanese text.
            s_lang = intent.getIntExtra("ID", 0);

            m_mode = 0;
            m_text_view = (TextView)findViewById(R.id.textview);

            if(s_lang == 0){
            	m_text_view.setText("■Bluetooth接続準備■\n\nひとりが「接続を待機する」を選択し、\nもうひとりが「端末を検索する」を選択して\n対戦相手の端末名を選択してください。");
            }
            else if(s_lang == 1){
            	m_text_view.setText("■Connect Via Bluetooth■\n\nPlease have one player select \"Wait for Connection\".\nThe other player should select \"Search for Devices\"\nand then choose their opponent's device.");
            }
            else if(s_lang == 2){
            	m_text_view.setText("■Connexion via Bluetooth■\n\nUn joueur doit sélectionner \"Attendre une connexion\".\nL'autre joueur doit sélectionner \"Chercher des appareils\"\npuis choisir l'appareil de son adversaire.");
            }
            else if(s_lang == 3){
            	m_text_view.setText("■Bluetooth접속준비■\n\n한 쪽에서「접속 대기」를 선택하고\n다른 쪽에서「기기 검색」을 선택 후\n대전상대의 기기명을 선택하세요.");
            }

            m_button_discover = (Button)findViewById(R.id.button_discover);
            if(s_lang == 0){
            	m_button_discover.setText("接続を待機する");
            }
            else if(s_lang == 1){
            	m_button_discover.setText("Wait for Connection");
            }
            else if(s_lang == 2){
            	m_button_discover.setText("Attendre une connexion");
			}
            else if(s_lang == 3){
            	m_button_discover.setText("접속 대기");
            }
            // Host path: the device must be connectable and discoverable before waiting, so the
            // system prompt is shown first when it is not, and its result is handled under
            // REQUEST_DISCOVER.
            m_button_discover.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	                if (m_BluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
	                    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
	                    // EXTRA_DISCOVERABLE_DURATION is in seconds, so this asks for 300 seconds
	                    // of discoverability.
	                    discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
	                    startActivityForResult(discoverableIntent, REQUEST_DISCOVER);
	                }
	                else{
	                	// Already discoverable, so the waiting screen is shown at once with the
	                	// local name and address for the opponent to pick; this mirrors the
	                	// REQUEST_DISCOVER result branch.
	                	if(s_lang == 0){
	                		m_text_view.setText("対戦相手の接続を待機しています。\nあなたの端末名：" +
	                				m_BluetoothAdapter.getName() + "\n\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000(" +
	                				m_BluetoothAdapter.getAddress() + ")\n端末名を対戦相手に教えて選択してもらおう！");
	                	}
	                	else if(s_lang == 1){
	                		m_text_view.setText("Waiting for opponent's device to connect...\nYour Device's Name : " +
	                				m_BluetoothAdapter.getName() + "\n  \u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000(" + 
	                				m_BluetoothAdapter.getAddress() + ")\nPlease tell your opponent your device's name so that\nthey may choose it.");
	                	}
	                	else if(s_lang == 2){
	                		m_text_view.setText("Connexion de l'appareil de votre adversaire...\nVotre appareil : " +
	                                m_BluetoothAdapter.getName() + "\n\u3000\u3000\u3000\u3000\u3000\u3000\u3000(" +
	                                m_BluetoothAdapter.getAddress() + ")\nDites à votre adversaire le nom de votre appareil pour\nqu'il puisse le sélectionner.");
	                	}
	                	else if(s_lang == 3){
	                		m_text_view.setText("대전상대의 접속을 기다리고 있습니다.\n당신의 기기명：" +
	                                m_BluetoothAdapter.getName() + "\n\u3000\u3000\u3000\u3000\u3000\u3000\u3000(" +
	                                m_BluetoothAdapter.getAddress() + ")\n내 기기명을 대전상대에게 알려주세요!");
	                	}
				        // The choice buttons are hidden so only Back remains, relabelled to return
				        // to the setup screen.
				        m_button_discover.setVisibility(View.GONE);
						m_button_scan.setVisibility(View.GONE);
						if(s_lang == 0){
							m_button_back.setText("接続準備画面に戻る");
						}
						else if(s_lang == 1){
							m_button_back.setText("Return to the Connect Via Bluetooth screen.");
						}
						else if(s_lang == 2){
							m_button_back.setText("Retourner à l'écran \"Connexion via Bluetooth\".");
						}
						else if(s_lang == 3){
							m_button_back.setText("접속준비화면으로 돌아갑니다.");
						}
						// Mode 1 makes a later connected event start the hand-off countdown.
						m_mode = 1;
	                }
                }
            });

            m_button_scan = (Button)findViewById(R.id.button_scan);
            if(s_lang == 0){
            	m_button_scan.setText("端末を検索する");
            }
            else if(s_lang == 1){
            	m_button_scan.setText("Search for Devices");
            }
            else if(s_lang == 2){
            	m_button_scan.setText("Chercher des appareils");
            }
            else if(s_lang == 3){
            	m_button_scan.setText("기기 검색");
            }
            // Joiner path: the whole screen is hidden while DeviceListActivity is on top, and the
            // result comes back under REQUEST_CONNECT_DEVICE.
            m_button_scan.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
			        m_text_view.setVisibility(View.GONE);
			        m_button_discover.setVisibility(View.GONE);
					m_button_scan.setVisibility(View.GONE);
					m_button_back.setVisibility(View.GONE);
					// Mode 2 makes a connected event that arrives while the list is open restart
					// the service instead of starting the game.
					m_mode = 2;

                    Intent serverIntent = new Intent(BluetoothChat.this, DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                    // Set in the same click that launches the list, so the pause caused by the
                    // list skips the service teardown in onPause.
                    m_list_start_flag = true;
                }
            });

	        m_button_back = (Button)findViewById(R.id.button_back);
            if(s_lang == 0){
            	m_button_back.setText("戻る");
            }
            else if(s_lang == 1){
            	m_button_back.setText("Back");
            }
            else if(s_lang == 2){
            	m_button_back.setText("Retour");
            }
            else if(s_lang == 3){
            	m_button_back.setText("돌아갑니다.");
            }
            // Back behaves by mode: from setup it leaves Bluetooth play, from the waiting or
            // connecting screens it returns to setup, and in mode 2 it does nothing because the
            // button is hidden then.
            m_button_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// Leaving from setup finishes with s_bluetooth_ok_flag false, so onDestroy
                	// stops and drops the service.
                	if (m_mode == 0) {
                		//Bluetooth対戦をやめる
                    	BluetoothChat.s_bluetooth_ok_flag = false;
                    	BluetoothChat.this.finish();
                	}
                	else if (m_mode == 1) {
                   		//Bluetoothの接続準備に戻る
           				if(s_lang == 0){
           					m_text_view.setText("■Bluetooth接続準備■\n\nひとりが「接続を待機する」を選択し、\nもうひとりが「端末を検索する」を選択して\n対戦相手の端末名を選択してください。");
           				}
           				else if(s_lang == 1){
           					m_text_view.setText("■Connect Via Bluetooth■\n\nPlease have one player select \"Wait for Connection\".\nThe other player should select \"Search for Devices\"\nand then choose their opponent's device.");
           				}
           				else if(s_lang == 2){
           					m_text_view.setText("■Connexion via Bluetooth■\n\nUn joueur doit sélectionner \"Attendre une connexion\".\nL'autre joueur doit sélectionner \"Chercher des appareils\"\npuis choisir l'appareil de son adversaire.");
           				}
           				else if(s_lang == 3){
           					m_text_view.setText("■Bluetooth접속준비■\n\n한 쪽에서「접속 대기」를 선택하고\n다른 쪽에서「기기 검색」을 선택 후\n대전상대의 기기명을 선택하세요.");
           				}
        				m_button_discover.setVisibility(View.VISIBLE);
        				m_button_scan.setVisibility(View.VISIBLE);
        				if(s_lang == 0){
        					m_button_back.setText("戻る");
        				}
        				else if(s_lang == 1){
        					m_button_back.setText("Back");
        				}
						else if(s_lang == 2){
							m_button_back.setText("Retour");
						}
						else if(s_lang == 3){
							m_button_back.setText("돌아갑니다.");
						}
        				// Leaving the waiting screen in mode 1 only resets the views and m_mode;
        				// no hand-off is pending yet and the service is not restarted.
        				m_mode = 0;
                	}
                	else if (m_mode == 3 || m_mode == 4) {
                		//Bluetoothの接続準備に戻る
                		
                		if(m_wait_handler.hasMessages(100) == true) {
			            	m_wait_handler.removeMessages(100);
			            }
			            // In modes 3 and 4 a connection was requested or made, so after removing
			            // any pending hand-off the service is restarted before the setup screen
			            // returns.
			            if(s_ChatService != null) {
			            	s_ChatService.start();
			            }

           				if(s_lang == 0){
           					m_text_view.setText("■Bluetooth接続準備■\n\nひとりが「接続を待機する」を選択し、\nもうひとりが「端末を検索する」を選択して\n対戦相手の端末名を選択してください。");
           				}
           				else if(s_lang == 1){
           					m_text_view.setText("■Connect Via Bluetooth■\n\nPlease have one player select \"Wait for Connection\".\nThe other player should select \"Search for Devices\"\nand then choose their opponent's device.");
           				}
           				else if(s_lang == 2){
           					m_text_view.setText("■Connexion via Bluetooth■\n\nUn joueur doit sélectionner \"Attendre une connexion\".\nL'autre joueur doit sélectionner \"Chercher des appareils\"\npuis choisir l'appareil de son adversaire.");
           				}
           				else if(s_lang == 3){
           					m_text_view.setText("■Bluetooth접속준비■\n\n한 쪽에서「접속 대기」를 선택하고\n다른 쪽에서「기기 검색」을 선택 후\n대전상대의 기기명을 선택하세요.");
           				}
        				m_button_discover.setVisibility(View.VISIBLE);
        				m_button_scan.setVisibility(View.VISIBLE);
            			if(s_lang == 0){
            				m_button_back.setText("戻る");
            			}
            			else if(s_lang == 1){
            				m_button_back.setText("Back");
            			}
            			else if(s_lang == 2){
            				m_button_back.setText("Retour");
            			}
            			else if(s_lang == 3){
            				m_button_back.setText("돌아갑니다.");
            			}
        				m_mode = 0;
                	}
                }
            });

            // Discard any chat service left from a previous session
            if (s_ChatService != null) {
                // A service kept from an earlier hand-off is stopped here, so every visit to this
                // screen begins with onResume creating a fresh service.
                s_ChatService.stop();
                s_ChatService = null;
            }
            s_bluetooth_ok_flag = false;
            // Cleared so the first onPause of this instance tears down as normal unless the device
            // list is opened.
            m_list_start_flag = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // On RESULT_OK the chosen address is turned into a remote device and passed to the
        // service's connect; the screen then waits for the connected event that starts the
        // hand-off.
        case REQUEST_CONNECT_DEVICE:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // Get the BLuetoothDevice object
                BluetoothDevice device = m_BluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device
                s_ChatService.connect(device);

                m_text_view.setVisibility(View.VISIBLE);
				if(s_lang == 0){
					m_text_view.setText("通信の準備をしています...");
				}
				else if(s_lang == 1){
					m_text_view.setText("Preparing to transmit data...");
				}
				else if(s_lang == 2){
					m_text_view.setText("Préparation des données...");
				}
				else if(s_lang == 3){
					m_text_view.setText("통신 준비를 하고 있습니다.");
				}
		        // Back was hidden when the list opened, so it is shown again with the return
		        // label; pressing it in mode 3 restarts the service.
		        m_button_back.setVisibility(View.VISIBLE);
   				if(s_lang == 0){
   					m_button_back.setText("接続準備画面に戻る");
   				}
   				else if(s_lang == 1){
   					m_button_back.setText("Return to the Connect Via Bluetooth screen.");
   				}
   				else if(s_lang == 2){
   					m_button_back.setText("Retourner à l'écran \"Connexion via Bluetooth\".");
   				}
   				else if(s_lang == 3){
   					m_button_back.setText("접속준비화면으로 돌아갑니다.");
   				}
   				// Mode 3 marks an outgoing connection, so the connected event will start the
   				// countdown rather than restarting the service.
   				m_mode = 3;
            }
            else {
                m_text_view.setVisibility(View.VISIBLE);
   				if(s_lang == 0){
   					m_text_view.setText("■Bluetooth接続準備■\n\nひとりが「接続を待機する」を選択し、\nもうひとりが「端末を検索する」を選択して\n対戦相手の端末名を選択してください。");
   				}
   				else if(s_lang == 1){
   					m_text_view.setText("■Connect Via Bluetooth■\n\nPlease have one player select \"Wait for Connection\".\nThe other player should select \"Search for Devices\"\nand then choose their opponent's device.");
   				}
   				else if(s_lang == 2){
   					m_text_view.setText("■Connexion via Bluetooth■\n\nUn joueur doit sélectionner \"Attendre une connexion\".\nL'autre joueur doit sélectionner \"Chercher des appareils\"\npuis choisir l'appareil de son adversaire.");
   				}
   				else if(s_lang == 3){
   					m_text_view.setText("■Bluetooth접속준비■\n\n한 쪽에서「접속 대기」를 선택하고\n다른 쪽에서「기기 검색」을 선택 후\n대전상대의 기기명을 선택하세요.");
   				}
   		        m_button_discover.setVisibility(View.VISIBLE);
   		        m_button_scan.setVisibility(View.VISIBLE);
   		        // Cancelling the list returns to setup; all four views are shown again because the
   		        // scan click had hidden every one of them, Back included.
   		        m_button_back.setVisibility(View.VISIBLE);
   				m_mode = 0;
            }
            break;

        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // onResume hid the views before asking for Bluetooth, so they are shown again once
                // the user agrees.
                m_text_view.setVisibility(View.VISIBLE);
		        m_button_discover.setVisibility(View.VISIBLE);
				m_button_scan.setVisibility(View.VISIBLE);
				m_button_back.setVisibility(View.VISIBLE);
                // Bluetooth is now enabled, so set up a chat session
                if (s_ChatService == null) {
                	// The service is created here, and onResume, which runs after this result,
                	// then finds it at state 0 and starts it.
                	s_ChatService = new BluetoothChatService(this, mHandler);
                }
            }
            else {
                // User did not enable Bluetooth or an error occured
                finish();
            }
            break;

        case REQUEST_DISCOVER:
            // The discoverable prompt returns RESULT_CANCELED when refused and the granted
            // duration otherwise, so any other code is treated as accepted.
            if (resultCode != Activity.RESULT_CANCELED) {
                if(s_lang == 0){
                	m_text_view.setText("対戦相手の接続を待機しています。\nあなたの端末名：" +
            				m_BluetoothAdapter.getName() + "\n\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000(" +
            				m_BluetoothAdapter.getAddress() + ")\n端末名を対戦相手に教えて選択してもらおう！");
                }
				else if(s_lang == 1){
					m_text_view.setText("Waiting for opponent's device to connect...\nYour Device's Name : " +
							m_BluetoothAdapter.getName() + "\n  \u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000(" + 
							m_BluetoothAdapter.getAddress() + ")\nPlease tell your opponent your device's name so that\nthey may choose it.");
				}
				else if(s_lang == 2){
					m_text_view.setText("Connexion de l'appareil de votre adversaire...\nVotre appareil : " +
                            m_BluetoothAdapter.getName() + "\n\u3000\u3000\u3000\u3000\u3000\u3000\u3000(" +
                            m_BluetoothAdapter.getAddress() + ")\nDites à votre adversaire le nom de votre appareil pour\nqu'il puisse le sélectionner.");
				}
				else if(s_lang == 3){
					m_text_view.setText("대전상대의 접속을 기다리고 있습니다.\n당신의 기기명：" +
                            m_BluetoothAdapter.getName() + "\n\u3000\u3000\u3000\u3000\u3000\u3000\u3000(" +
                            m_BluetoothAdapter.getAddress() + ")\n내 기기명을 대전상대에게 알려주세요!");
				}

                m_button_discover.setVisibility(View.GONE);
                m_button_scan.setVisibility(View.GONE);

				if(s_lang == 0){
					m_button_back.setText("接続準備画面に戻る");
				}
				else if(s_lang == 1){
					m_button_back.setText("Return to the Connect Via Bluetooth screen.");
				}
				else if(s_lang == 2){
					m_button_back.setText("Retourner à l'écran \"Connexion via Bluetooth\".");
				}
				else if(s_lang == 3){
					m_button_back.setText("접속준비화면으로 돌아갑니다.");
				}
				// Same waiting screen and mode 1 as the already-discoverable branch of the
				// discover button.
				m_mode = 1;
            }
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public synchronized void onResume() {
        super.onResume();

        // With Bluetooth off, every view is hidden and the system is asked to enable it; no
        // service is created until the answer arrives in onActivityResult.
        if(!m_BluetoothAdapter.isEnabled()) {
            m_text_view.setVisibility(View.GONE);
            m_button_discover.setVisibility(View.GONE);
            m_button_scan.setVisibility(View.GONE);
            m_button_back.setVisibility(View.GONE);

            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        else {
            // The service can be null here after onCreate dropped an old one or onPause dropped
            // this one, so it is recreated whenever Bluetooth is on.
            if (s_ChatService == null) {
            	s_ChatService = new BluetoothChatService(this, mHandler);
            }
        }

        if( s_ChatService != null ) {
            // Starting only from state 0 keeps a resume from restarting a service that is already
            // listening or connected.
            if (s_ChatService.getState() == 0) {	// not started yet
              // ChatServiceを開始
            	s_ChatService.start();
            }
        }
    }

    @Override
    public synchronized void onPause() {
        super.onPause();

        // The pause caused by opening the device list is skipped once, so that the list's
        // connection attempt can use the running service.
        if (m_list_start_flag == true) {
     	   m_list_start_flag = false;
        }
        else {
        	// Any other pause before the hand-off abandons the setup: the pending hand-off is
        	// removed, the service is stopped and dropped, and the screen is reset so onResume
        	// starts over from mode 0.
        	if (s_bluetooth_ok_flag == false) {
        		if(m_wait_handler.hasMessages(100) == true) {
	            	m_wait_handler.removeMessages(100);
	            }
	            if(s_ChatService != null) {
	            	s_ChatService.stop();
	                // Set to null so onResume creates a new service instead of reusing the stopped
	                // one.
	                s_ChatService = null;
	            }

           		if(s_lang == 0){
           			m_text_view.setText("■Bluetooth接続準備■\n\nひとりが「接続を待機する」を選択し、\nもうひとりが「端末を検索する」を選択して\n対戦相手の端末名を選択してください。");
           		}
           		else if(s_lang == 1){
           			m_text_view.setText("■Connect Via Bluetooth■\n\nPlease have one player select \"Wait for Connection\".\nThe other player should select \"Search for Devices\"\nand then choose their opponent's device.");
           		}
           		else if(s_lang == 2){
           			m_text_view.setText("■Connexion via Bluetooth■\n\nUn joueur doit sélectionner \"Attendre une connexion\".\nL'autre joueur doit sélectionner \"Chercher des appareils\"\npuis choisir l'appareil de son adversaire.");
           		}
           		else if(s_lang == 3){
           			m_text_view.setText("■Bluetooth접속준비■\n\n한 쪽에서「접속 대기」를 선택하고\n다른 쪽에서「기기 검색」을 선택 후\n대전상대의 기기명을 선택하세요.");
           		}
        		m_button_discover.setVisibility(View.VISIBLE);
        		m_button_scan.setVisibility(View.VISIBLE);
        		if(s_lang == 0){
        			m_button_back.setText("戻る");
        		}
        		else if(s_lang == 1){
        			m_button_back.setText("Back");
        		}
        		else if(s_lang == 2){
        			m_button_back.setText("Retour");
        		}
        		else if(s_lang == 3){
        			m_button_back.setText("돌아갑니다.");
        		}
        		m_mode = 0;
        	}
        }
    }

    @Override
    public void onStop() {
    	super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stop the Bluetooth chat services
        if(m_wait_handler.hasMessages(100) == true) {
        	// Removed before the activity is gone so a pending hand-off cannot set
        	// s_bluetooth_ok_flag or call finish afterwards.
        	m_wait_handler.removeMessages(100);
        }
        // After a hand-off the flag is true and the service is left in s_ChatService for the game;
        // otherwise it is stopped and cleared.
        if (s_bluetooth_ok_flag == false) {
        	if( s_ChatService != null ) {
        		s_ChatService.stop();
        		s_ChatService = null;
        	}
        }

        super.onDestroy();
    }
}
