/*
 * Bridges a serial-port device, driven by MoxaManager, into the Telbetix IoT connector framework.
 * postInit builds a SerialPortConfig from the connector's property table, registers this object as
 * event and log listener, and initializes the manager. invoke then serves "*READ" requests by
 * pulling a response from the manager, while data the manager pushes arrives through fireMoxaEvent
 * and is forwarded as an SPIIoTEvent. The iManager field is shared by all methods and stays null
 * until postInit runs, which ping and unplug rely on.
 */
package com.telbetix.iotspi.moxaplugin;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;
import Telbetix.smeui.iotspi.interaction.SPIIoTConnectorAdapter;
import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;

import com.telbetix.iotspi.moxa.MoxaManager;
import com.telbetix.iotspi.moxa.config.FlowControl;
import com.telbetix.iotspi.moxa.config.Parity;
import com.telbetix.iotspi.moxa.config.SerialPortConfig;
import com.telbetix.iotspi.moxa.listener.LogReceiverInterface;
import com.telbetix.iotspi.moxa.listener.MoxaManagerEvent;
import com.telbetix.iotspi.moxa.listener.MoxaManagerListener;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * SPI Plugin: Plugin type Collector
 * @see MoxaManager
 */
public class MoxaManagerPlugin extends SPIIoTConnectorAdapter implements MoxaManagerListener,LogReceiverInterface {
	/**
	 * Set together with the manager's own debug flag in postInit; it gates the request logging in
	 * invoke.
	 */
	private boolean iDebugMode=false;
	/**
	 * La classe che gestisce la connessione verso la seriale
	 */
	MoxaManager iManager=null;

	@Override
	public void fireMoxaEvent(MoxaManagerEvent aEvt) {
		ArrayList<SubInterface> vSubList=this.getSubList();
		// Events are addressed to the first sub interface only; with an empty or null sub list the
		// event is built with a null id.
		String vSubId=null;
		//Individuo la sub per la quale fare il fire. Fixme in alcuni casi (es per un adapter) potrebbe avere senso una broadcast
		if (vSubList!=null && vSubList.size()>0)
			vSubId=vSubList.get(0).getId();
		
		SPIIoTEvent vEvt = new SPIIoTEvent(vSubId);
		// Uses the same "STRINGAOUT" key that invoke uses for polled reads, so pushed and polled
		// data share one key.
		vEvt.setData("STRINGAOUT",aEvt.getBuffer());
		this.fireEventToTelbetix(vEvt);
	}
	@Override
	public boolean postInit(SezInterface aSez, IoTConnectorConf aConf) {
		boolean vRet=false;
		
		//--Inizializzo l'oggetto che andra' ad occuparsi della connessione verso la moxa
		iManager=new MoxaManager();
		//--Aggiungo il listener
		iManager.addMoxaManagerListener(this);
		// Both listeners are registered before init is called, so the manager already holds its
		// callbacks when the connection is set up.
		iManager.addLogListener(this);
		Hashtable<String, String> propertyTable = aConf.getPropertyTable();
		SerialPortConfig serialPortConfig = new SerialPortConfig();
		//
                //Caricamento delle propriet&agrave; passate dall'utente.
		//
		serialPortConfig.setPorta( propertyTable.get("Porta") );
		// Numeric properties go through Integer.parseInt, so a missing key or non-numeric value
		// throws NumberFormatException out of postInit instead of returning false.
		serialPortConfig.setBaud( Integer.parseInt( propertyTable.get("Baud") ) );
		serialPortConfig.setDataBit( Integer.parseInt( propertyTable.get("DataBit") ) );
		serialPortConfig.setBitStop( Integer.parseInt( propertyTable.get("BitStop") ) );
		// Parity and flow control arrive as integer codes and are mapped by the enums' lookup
		// methods.
		serialPortConfig.setParity( Parity.getParity(Integer.parseInt(propertyTable.get("Parity"))) );
		serialPortConfig.setFlowControl( FlowControl.getFlowControl(Integer.parseInt(propertyTable.get("FlowControl"))) );
		serialPortConfig.setTipoLettura( propertyTable.get("TipoLettura") );
		serialPortConfig.setComando( propertyTable.get("Comando") );
		serialPortConfig.setDelay( Integer.parseInt(propertyTable.get("Delay") ) );
		
		// Only the string "1" enables debug mode; a missing key compares false.
		if ( "1".equalsIgnoreCase( propertyTable.get("DebugMode") ) ){
			iManager.setDebugMode(true);
			iDebugMode=true;
		}
		// The delimiter is set only when present and not blank after trimming, e.g. "  ; " becomes
		// ";"; otherwise setDelimitatore is not called.
		if (null != propertyTable.get("Delimitatore") && !"".equalsIgnoreCase(propertyTable.get("Delimitatore").trim())) 
			iManager.setDelimitatore(propertyTable.get("Delimitatore").trim());
		
		// The result of postInit mirrors the manager's init result.
		if (iManager.init(serialPortConfig))
			vRet=true;
		return vRet;
	}
    @Override
    public IoTConnectorResponse invoke(IoTConnectorInput input){
    	IoTConnectorResponse output=new IoTConnectorResponse();
        String stringa = input.getData("STRINGA");
        if(iDebugMode){
            this.log(1, "Richiesta ricevuta: "+stringa);
        }
        // The match on "*READ" is case sensitive; any other value, including null, takes the error
        // branch.
        if( "*READ".equals(stringa) ){
	        if(iDebugMode){
	            this.log(1, "Avvio lettura....");
	        }
	        String vResponse=iManager.getResponse();
	        if(iDebugMode){
	            this.log(1, "Richiesta effettuata. Valore:"+vResponse);
	        }
	        // Any response containing "NoData" is reported under "*Error" instead of "STRINGAOUT".
	        if(vResponse.contains("NoData")){
	           output.addData("*Error", vResponse);
	        }else{
	           output.addData("STRINGAOUT", vResponse);
	        }
	      
        } else{
        	output.addData("*Error", "Comando non ricnosciuto");
        }
		return output;
    }
    @Override
    public boolean ping() {
        // Reports only whether postInit has created a manager, not the state of the serial link.
        if(iManager!=null){
            return true;
        }
        return false;
    }
    @Override
    public boolean unplug() {
        // Before postInit there is nothing to release, so unplug reports success.
        return iManager==null || iManager.unplug();
    }
    
    /**
     * Command-line harness: needs at least ten arguments in property order, since fewer throw
     * ArrayIndexOutOfBoundsException, and calls init with a null section.
     */
    public static void main( String[] args )
    {
    	IoTConnectorConf vConf=new IoTConnectorConf();
    	vConf.addData("Porta",args[0]);
    	vConf.addData("Baud",args[1]);
    	vConf.addData("DataBit",args[2]);
    	vConf.addData("BitStop",args[3]);
    	vConf.addData("Parity",args[4]);
    	vConf.addData("FlowControl",args[5]);
    	vConf.addData("TipoLettura",args[6]);
    	vConf.addData("Comando",args[7]);
    	vConf.addData("Delay",args[8]);
    	vConf.addData("DebugMode",args[9]);
    	// An optional eleventh argument supplies the delimiter.
    	if (args.length>=11) vConf.addData("Delimitatore",args[10]);

        MoxaManagerPlugin vPlugin=new MoxaManagerPlugin();

    	IoTConnectorInput input=new IoTConnectorInput();
    	input.addData("STRINGA", "*READ");
    	if (vPlugin.init(null, vConf)){
	    	for (int i=0;i<10;i++){
	    	}
	    } else System.out.println("Plugin non inizializzato.");
    }
	
	@Override
	public void logForward(String aText) {
		// Manager log text is forwarded at level -1, apart from the level 1 that invoke uses.
		log(-1,aText);		
	}
}
