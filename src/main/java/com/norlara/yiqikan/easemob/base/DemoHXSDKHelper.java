package com.norlara.yiqikan.easemob.base;

import com.norlara.yiqikan.App;
import com.norlara.yiqikan.easemob.data.User;
import com.norlara.yiqikan.easemob.data.UserDao;

import java.util.Map;

/**
 * The app's chat helper: the contact list in memory (saved through UserDao) and the current
 * user's profile.
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	private Map<String, User> contactList;

	private final UserProfileManager userProfileManager = new UserProfileManager();

	public Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new UserDao(appContext).getContactList();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public void saveContact(User user) {
		getContactList().put(user.getUsername(), user);
		new UserDao(appContext).saveContact(user);
	}

	public UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	/** The profile of the user logged in to the chat SDK. */
	public class UserProfileManager {

		public User getCurrentUserInfo() {
			String username = App.getInstance().getUserName();
			if (username == null) {
				return null;
			}
			User user = new User(username);
			user.setNick(App.currentUserNick);
			return user;
		}
	}
}
