/*
 * Describes one AirPlay receiver as a DLNA Renderer of type AIRPLAY. Its id, also stored as the
 * renderer uuid, is the MD5 of the raw address bytes followed by the port as decimal text, so the
 * same address and port always give the same id and AirPlayController can match devices found by
 * scanning, by mDNS, or rebuilt for removal.
 */
package com.calbeza.airplay;

import com.calbeza.dlnasdk.Renderer;
import com.calbeza.log.LoggerWrapper;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;

public class AirPlayDevice extends Renderer {
	
	private static final Class<?> logClass = AirPlayDevice.class;
    private String name;
    private InetAddress address;
    private int port;
    private boolean initialized;
    private String id;
    public long failureCount=0;
    
    public AirPlayDevice(String name, InetAddress addr, int port) {
    
        super(name, name, "AppleTV", "AppleTV", addr.toString());
		this.name = name;
        this.address = addr;
        this.port = port;
        this.initialized = true;
        try
        {
        	 MessageDigest digest = MessageDigest.getInstance("MD5");
             digest.update(addr.getAddress());
             digest.update(String.valueOf(port).getBytes("UTF-8"));
             // %032X on a non-negative BigInteger gives 32 uppercase hex digits, left-padded with
             // zeros, so a digest starting with byte 0x0A starts with "0A".
             this.id = String.format("%032X", new BigInteger(1, digest.digest()));
         
        }
		catch (Exception e)
		{
			LoggerWrapper.getLogger(logClass).error(e.getMessage());
			throw new RuntimeException(e.getMessage(),e);
		}
        super.setType(RendererType.AIRPLAY);
        uuid = this.id;
    }

    public String getName() {
        return name;
    }

    public InetAddress getAddress() {
        return address;
    }
    
    public int getPort() {
        return port;
    }

	public String getId() {
		return id;
	}

    @Override
    public String toString() {
        return "Device{" +
                "id='" + getId() + '\'' +
                ", name='" + name + '\'' +
                ", inetAddress='" + address + '\'' +
                ", port=" + port +
                '}';
    }
}
