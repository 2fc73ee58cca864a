/*
 * Holds the parsed result list plus the k1 and l1 values from a vote-result response.
 */
package miriren.groups.parser;

import miriren.groups.po.VoteRes;

import java.util.ArrayList;

public class VoteResData extends BaseData {
	/**
	 * VoteResHandler puts its own new list here in place of this one at the start of every parse.
	 */
	public ArrayList<VoteRes> votes = new ArrayList<VoteRes>();
	public String k1;
	public String l1;
	
	/**
	 * Protected, so outside the package instances come through dataCreator.newVoteResDataInstance,
	 * as VoteResHandler does.
	 */
	protected VoteResData() {
	}

}
