package com.cysaro.edu.service;

import java.util.HashMap;

/**
 *家长注册第一步Service
 */
public class ParentReg1Service extends BaseService {
	public static final String CHECKGROUPCODE = "CHECKGROUPCODE";


	public ParentReg1Service(String name) {
		super(name);
	}

	public ParentReg1Service() {
		super("service");
	}


	@Override
	protected void executeCommand(String cmdId, HashMap params, long stamp) {
		// Every command gets an empty result map; nothing is checked or sent.
		HashMap rtn = new HashMap();
		CHECKGROUPCODE.equals(cmdId);
		returnMsgActivity(cmdId, rtn, stamp);
	}

}
