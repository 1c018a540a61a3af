// Stand-in for the networked Blu-ray player, run by the tests and the start command (see below).
package bdplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.ssdp.SSDPPacket;

/**
 * Stand-in for the networked Blu-ray player, not a real one. It announces itself on the LAN by UPnP
 * (CyberLink's Device, a root MediaRenderer:1 with a friendlyName) and answers the player's CGIs on
 * port 80 of the address it announces, closing each connection after its reply. Its replies come
 * from its state, which the keys change as a player would: power, the play mode (0 stop, 1 play,
 * 2 pause, 4 cue, 5 rev, 6 slow, 7 slow back), the title and the elapsed time (which runs while it
 * plays), the keyboard mode (0 none, 2 whole string, 3 one character) and the text received. The
 * disc holds a short trailer (title 1, reported as kind 2 with the trailer's prohibition bits) and
 * the main title (title 2, kind 0). Every request is logged as "path body".
 */
public class Player {

	/** Title lengths and chapter lengths in seconds, by title (index 0: no title). */
	private static final int[] TITLE_LENGTH = { 0, 60, 7200 };
	private static final int[] CHAPTER_LENGTH = { 1, 30, 600 };
	/** Speed of the elapsed time in each play mode, per mille. */
	private static final int[] SPEED = { 0, 1000, 0, 1000, 10000, -10000, 250, -250 };

	public final String address;
	public final String friendlyName;
	/** Line 0 field 2 of the model reply; the app takes only "0020". */
	public volatile String selector = "0020";
	/** Line 1 of the second check's reply; the app takes only "12SP". */
	public volatile String generation = "12SP";
	/** The prohibition bits of the trailer title (59 skip, 60 time search, 61 chapter search). */
	public volatile long trailerMask = 0;

	private final String simpleName = "bdplayer";
	private final List<String> log = new ArrayList<String>();
	private Device device;
	private ServerSocket server;

	private boolean power = true;
	private int mode = 0;
	private int title = 0;
	private long elapsedMs = 0;
	private long tick = System.currentTimeMillis();
	private int keyboardMode = 0;
	private String text = "";

	public Player(String address, String friendlyName) {
		this.address = address;
		this.friendlyName = friendlyName;
	}

	public void start() throws Exception {
		InetAddress bind = InetAddress.getByName(address);
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(bind, 80));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				serve();
			}
		}, "player " + address);
		thread.setDaemon(true);
		thread.start();

		device = new Device() {
			// Players share the loopback interface, so a search reply names this player's own
			// address instead of the interface's first one.
			@Override
			public boolean postSearchResponse(SSDPPacket packet, String st, String usn) {
				packet.setLocalAddress(address);
				return super.postSearchResponse(packet, st, usn);
			}
		};
		device.loadDescription("<?xml version=\"1.0\"?>"
				+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
				+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
				+ "<friendlyName>" + friendlyName + "</friendlyName>"
				+ "<manufacturer>stand-in</manufacturer><modelName>BD player stand-in</modelName>"
				+ "<UDN>uuid:bdplayer-" + address + "</UDN>"
				+ "</device></root>");
		device.setHTTPBindAddress(new InetAddress[] { bind });
		device.setSSDPBindAddress(new InetAddress[] { bind });
		device.start();
	}

	public void stop() throws IOException {
		if (device != null) {
			device.stop();
		}
		if (server != null) {
			server.close();
		}
	}

	/** Every request so far, as "path body". */
	public List<String> log() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	/** The bodies of the key, text and time requests so far. */
	public List<String> commands() {
		List<String> result = new ArrayList<String>();
		for (String line : log()) {
			if (line.startsWith("/WAN/" + simpleName + "/")) {
				result.add(line.substring(line.indexOf(' ') + 1));
			}
		}
		return result;
	}

	public synchronized int mode() {
		advance();
		return mode;
	}

	public synchronized int title() {
		advance();
		return title;
	}

	public synchronized int elapsed() {
		advance();
		return (int) (elapsedMs / 1000);
	}

	public synchronized boolean power() {
		return power;
	}

	public synchronized String text() {
		return text;
	}

	/** Sets the play position, as a disc menu would. */
	public synchronized void play(int title, int seconds) {
		this.title = title;
		elapsedMs = seconds * 1000L;
		mode = 1;
		tick = System.currentTimeMillis();
	}

	public synchronized void setKeyboardMode(int keyboardMode) {
		this.keyboardMode = keyboardMode;
	}

	private void serve() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				try {
					handle(socket);
				} finally {
					socket.close();
				}
			} catch (IOException e) {
				// a client that closed early, or the server closing
			}
		}
	}

	private void handle(Socket socket) throws IOException {
		socket.setSoTimeout(5000);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		String requestLine = in.readLine();
		if (requestLine == null) {
			return;
		}
		int length = 0;
		for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine()) {
			if (header.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(header.substring(15).trim());
			}
		}
		char[] body = new char[length];
		int read = 0;
		while (read < length) {
			int n = in.read(body, read, length - read);
			if (n < 0) {
				break;
			}
			read += n;
		}
		String path = requestLine.split(" ")[1];
		String request = new String(body, 0, read);
		synchronized (log) {
			log.add(path + " " + request);
		}
		System.out.println("[player " + address + "] " + path + " " + request);

		List<String> reply = answer(path, request);
		Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		if (reply == null) {
			out.write("HTTP/1.1 404 Not Found\r\nConnection: close\r\n\r\n");
		} else {
			out.write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n");
			for (String line : reply) {
				out.write(line + "\r\n");
			}
		}
		out.flush();
	}

	private synchronized List<String> answer(String path, String request) {
		List<String> reply = new ArrayList<String>();
		if (path.equals("/WAN/getdevicemodel.cgi")) {
			reply.add("-1,0," + selector + ",12," + simpleName);
			reply.add("0,BD-0000," + selector + "," + simpleName + "," + friendlyName);
			return reply;
		}
		if (path.equals("/WAN/getallowedvalue_player.cgi")) {
			reply.add("1");
			reply.add(generation);
			return reply;
		}
		String prefix = "/WAN/" + simpleName + "/" + simpleName;
		if (!path.equals(prefix + "_ctrl.cgi") && !path.equals(prefix + "_string_send.cgi")
				&& !path.equals(prefix + "_play_tmcode.cgi")) {
			return null;
		}
		advance();
		String[] args = request.split(",");
		String key = args[0];
		if (key.equals("GETSTATUS")) {
			boolean ready = mode != 0 && title > 0;
			reply.add("0,0,1");
			reply.add((title == 1 ? 2 : 0) + "," + mode + ",0," + elapsedMs / 1000 + ","
					+ (ready ? TITLE_LENGTH[title] : 0) + "," + title + ","
					+ (ready ? TITLE_LENGTH.length - 1 : 0) + "," + (ready ? elapsedMs / 1000 / CHAPTER_LENGTH[title] + 1 : 0) + ","
					+ (ready ? (TITLE_LENGTH[title] + CHAPTER_LENGTH[title] - 1) / CHAPTER_LENGTH[title] : 0) + ","
					+ Long.toHexString(title == 1 ? trailerMask : 0));
		} else if (key.equals("DTYPE")) {
			reply.add("0,0,1");
			reply.add(String.valueOf(mode));
		} else if (key.equals("GETKEYBORD")) {
			reply.add("0,0,1");
			reply.add(String.valueOf(keyboardMode));
		} else {
			press(key, args);
			reply.add("OK");
		}
		return reply;
	}

	/** What a key does to the player's state. */
	private void press(String key, String[] args) {
		if (key.equals("POWER")) {
			power = !power;
			mode = 0;
			title = 0;
			elapsedMs = 0;
		} else if (key.equals("PLAYBACK")) {
			if (title == 0) {
				title = 1;
				elapsedMs = 0;
			}
			mode = 1;
		} else if (key.equals("PAUSE")) {
			mode = (mode == 0) ? 0 : 2;
		} else if (key.equals("STOP")) {
			mode = 0;
			title = 0;
			elapsedMs = 0;
		} else if (key.equals("CUE") || key.startsWith("SHFWD")) {
			mode = (mode == 2 && key.startsWith("SHFWD")) ? 6 : 4;
		} else if (key.equals("REV") || key.startsWith("SHREV")) {
			mode = (mode == 2 && key.startsWith("SHREV")) ? 7 : 5;
		} else if (key.equals("SKIPFWD") && title > 0) {
			seek((elapsedMs / 1000 / CHAPTER_LENGTH[title] + 1) * CHAPTER_LENGTH[title] * 1000);
		} else if (key.equals("SKIPREV") && title > 0) {
			elapsedMs = (elapsedMs / 1000 / CHAPTER_LENGTH[title]) * CHAPTER_LENGTH[title] * 1000L;
		} else if (key.equals("TIMECODE_START") && title > 0 && args.length > 1) {
			seek((long) (Float.parseFloat(args[1].replaceAll("[fF]$", "")) * 1000));
		} else if (key.equals("KEYS")) {
			keyboardMode = 2;
		} else if (key.equals("RETURN") || key.equals("EXIT")) {
			keyboardMode = 0;
		} else if (key.equals("STRING_SET") && args.length > 2) {
			try {
				text = URLDecoder.decode(args[2], "UTF-8");
			} catch (Exception e) {
				text = args[2];
			}
		}
	}

	/** Moves within the current title; past its end the next title starts, past the last one it stops. */
	private void seek(long ms) {
		elapsedMs = Math.max(ms, 0);
		while (title > 0 && elapsedMs >= TITLE_LENGTH[title] * 1000L) {
			elapsedMs -= TITLE_LENGTH[title] * 1000L;
			title++;
			if (title >= TITLE_LENGTH.length) {
				mode = 0;
				title = 0;
				elapsedMs = 0;
			}
		}
	}

	/** Lets the elapsed time run at the speed of the play mode. */
	private void advance() {
		long now = System.currentTimeMillis();
		if (title > 0) {
			seek(elapsedMs + (now - tick) * SPEED[mode] / 1000);
		}
		tick = now;
	}
}
