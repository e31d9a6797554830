/*
 * Simulates an IoT connector that emits generated events for each configured sub-section and
 * echoes invocations back. postInit reads the configuration and starts one EventThread per
 * sub-section, keeping the threads in mapThread by sub id. Each thread loops: it builds an event,
 * and optionally a notice, through the outer class's buildEvent and buildNotice, fires them, then
 * waits for the configured timeout. unplug clears each thread's alive flag, and ping reports only
 * on the last thread started. The COUNTER event type shares the outer counter field across all
 * threads.
 */
package com.telbetix.iostpi.multidummy;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;
import Telbetix.smeui.iotspi.interaction.SPIIoTConnectorAdapter;
import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;
import Telbetix.smeui.iotspi.interaction.SPIIoTNotice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class MultiDummyConnector extends SPIIoTConnectorAdapter {

	/**
	 * Holds only the most recently started thread; ping reads it, while unplug works from
	 * mapThread.
	 */
	private EventThread eventThread;
	private Map<String, EventThread> mapThread;
	private long counter;

	public boolean postInit( SezInterface aSez, IoTConnectorConf aConfiguration ) {
		boolean result = true;
		mapThread = new HashMap<String, EventThread>();
		counter = 0;

		// Timeout is in milliseconds, as passed to wait. A non-numeric value makes postInit log
		// and return false without starting threads, while zero or a negative value returns true
		// but starts none.
		String timeout = aConfiguration.getData("Timeout");
		String typeEvent = aConfiguration.getData("Type");	
		// Notices are sent only when the value is exactly "True"; case matters, and a missing key
		// leaves them off.
		boolean sendNotices = "True".equals(aConfiguration.getData("Notices.sendEnabled"));
		long timeoutAsMillis = 0;
		try {
			timeoutAsMillis = Long.parseLong(timeout);
		} catch (NumberFormatException exc) {
			log(1, "Invalid format for Timeout value" );
			result = false;
		}

		if (result) {
			for (SubInterface sub : getSubList()) {
				log(1, "Starting dummy event thread " + sub.getId());
				// Threads are keyed by sub id, so unplug can name each one as it stops it.
				if (timeoutAsMillis > 0) {	
					eventThread = new EventThread(this, sub, timeoutAsMillis, typeEvent, sendNotices);
					eventThread.start();
					mapThread.put(sub.getId(), eventThread);
				}
			}
		}

		return result;
	}

	/**
	 * Builds a response holding the same key/value pairs as the input, after logging the input's
	 * properties.
	 */
	public IoTConnectorResponse invoke( IoTConnectorInput input ) {
		
		log(1, "Response Input: "  + input.getSubId() + " " + input.getKeys());
		
		for (Map.Entry<String, String> entry : input.getPropertyTable().entrySet()) {
			log(1, "Response Input Key: "  + entry.getKey() + " " + entry.getValue());	
		}
		
		log(1, "Invoke requested from Dummy");
		
		IoTConnectorResponse response = new IoTConnectorResponse();
		
		Iterator<String> inputKeyIterator = input.getKeys().iterator();
		while (inputKeyIterator.hasNext()) {
			String key = inputKeyIterator.next();
			String value = input.getData(key);
			response.addData(key, value);
		}
		
		return response;
	}

	/**
	 * Only clears each thread's flag; a thread leaves its loop after its current wait ends, so
	 * stopping can take up to one timeout.
	 */
	public boolean unplug() {

		for (Map.Entry<String, EventThread> thread : mapThread.entrySet()) {
			log(1, "Closing dummy event connector " + thread.getKey());
			thread.getValue().stopThread();
		}

		return true;
	}

	public boolean ping(){
		// False before postInit starts a thread, for example when Timeout is 0.
		return eventThread != null && eventThread.isAlive();
	}

	class EventThread extends Thread {
		/**
		 * Volatile so that the write from stopThread on another thread is seen by the loop check
		 * in run.
		 */
		private volatile boolean alive = true;
		private MultiDummyConnector dummy;
		private long timeoutAsMillis;
		private SubInterface sub;
		private String typeEvent;
		private boolean sendNotices;

		EventThread(MultiDummyConnector dummy, SubInterface aSub, long timeoutAsMillis, String typeEvent, boolean sendNotices) {
			this.dummy = dummy;
			this.timeoutAsMillis = timeoutAsMillis;
			this.sub = aSub;
			this.typeEvent = typeEvent;
			this.sendNotices = sendNotices;
		}

		@Override
		public void run() {
			while(alive) {
				System.out.println("ID subsezione " + sub.getId());
				System.out.println("Nome subsezione " + sub.getName());
				SPIIoTEvent evtField = buildEvent(sub, typeEvent);

				SPIIoTNotice notField = buildNotice(sub, typeEvent);
				try {
					// wait needs this thread object's monitor. It serves as the pause between
					// events, and nothing here notifies it, so each wait runs the full timeout.
					synchronized(this) {

						dummy.fireEventToTelbetix(evtField);
						if (sendNotices)
							dummy.fireNoticeToTelbetix(notField);

						wait(timeoutAsMillis);
					}	
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}

		}

		public void stopThread() {
			this.alive = false;
		}
	}

	public SPIIoTNotice buildNotice(SubInterface sub, String typeEvent ) {
		SPIIoTNotice notField  = new SPIIoTNotice(sub.getId(), "INFO", "33");
		notField.setData("EXTRA1", "Valore Extra 1");
		notField.setData("EXTRA2", "Valore Extra 2");
		return notField;
	}

	/**
	 * The type chooses the payload: CAMERA gives a random plate, BALANCE a random item and weight,
	 * COUNTER the shared counter, and anything else the sub-section's configured default values.
	 */
	public synchronized SPIIoTEvent buildEvent(SubInterface sub, String typeEvent) {
		SPIIoTEvent evtField = new SPIIoTEvent(sub.getId());
		if ("CAMERA".equals(typeEvent) ) {
			evtField = new SPIIoTEvent(sub.getId());
			evtField.setData("Targa", getTarga());
		} else if ("BALANCE".equals(typeEvent)) {
			evtField = new SPIIoTEvent(sub.getId());
			// Math.random() * 100000 truncates to 0..99999, and adding 100000 gives
			// 100000..199999, so 0.42 yields "I142000".
			evtField.setData("Item", "I" + Integer.toString((int)(Math.random() * 100000) + 100000));
			// The weight lies from 0.1 up to but not including 10.1.
			evtField.setData("Weight", Double.toString(Math.random() * 10 + 0.1));
		} else if ("COUNTER".equals(typeEvent)) {
			// counter is shared by every event thread; buildEvent is synchronized so no value is
			// skipped or repeated.
			counter++;
			evtField = new SPIIoTEvent(sub.getId());
			evtField.setData("Counter", Long.toString(counter));
		}
		else {
			ArrayList<Hashtable<String, String>> confTable = sub.getMessage().getConfTable();
			evtField = new SPIIoTEvent(sub.getId());
			Iterator<Hashtable<String, String>> confTableIterator = confTable.iterator();
			while (confTableIterator.hasNext()) {
				Hashtable<String, String> varRow = confTableIterator.next();
				String varName = varRow.get("Name");
				String varValue = varRow.get("DftVal");
				// The *BLANKS marker, in any letter case, stands for an empty default value.
				if (varValue.equalsIgnoreCase("*BLANKS")) {
					varValue = ""; }
				evtField.setData(varName, varValue);
			}
		}
		return evtField;
	}

	// Random plate: two letters, a number from 100 to 199, two letters
	private String getTarga() {
		String alphabet =  "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String s = "";
		Random r = new Random();
		int randomLen = 2;
		for (int i = 0; i < randomLen; i++) {
			char c = alphabet.charAt(r.nextInt(alphabet.length()));
			s = s + c;
		}
		// For example, 0.57 * 100 truncates to 57, and adding 100 gives 157.
		s = s + Integer.toString((int)(Math.random() * 100) + 100 );
		for (int i = 0; i < randomLen; i++) {
			char c = alphabet.charAt(r.nextInt(alphabet.length()));
			s = s + c;
		}		
		return s;
	}
}
