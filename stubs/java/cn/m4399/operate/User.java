/* Stand-in for the 4399 operate SDK's account: name, nick and uid. */
package cn.m4399.operate;

public class User {
	private final String name;
	private final String nick;
	private final String uid;

	public User(String name, String nick, String uid) {
		this.name = name;
		this.nick = nick;
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	public String getUid() {
		return uid;
	}
}
