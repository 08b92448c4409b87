/*
 * Listens on a channel named by server name and UUID, returning a boolean, and sends a clear
 * message; DESPRITOR holds its name.
 */
package cn.solvodor.glasssync;

import java.util.UUID;

public interface RemoteChannelManagerService {
	public static String DESPRITOR = "RemoteChannelManagerService";
	public boolean listenChannel(String serverName, UUID uuid);

	public void sendClearMessage();
}
