/*
 * Hands the glass sync framework the ContactsLiteModule singleton, built from the application
 * context, as this provider's sync module.
 */
package com.norlara.yiqikan.glass.contactslite;

import cn.solvodor.glasssync.services.SyncModule;
import cn.solvodor.glasssync.services.mid.MidSrcContentProvider;

public class ContactsLiteMidSrcContentProvider extends MidSrcContentProvider {

	@Override
	public SyncModule getSyncModule() {
		return ContactsLiteModule.getInstance(getContext().getApplicationContext());
	}

}
