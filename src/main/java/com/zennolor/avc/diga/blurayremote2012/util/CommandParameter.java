/*
 * Carries a command string and whether send should skip reading the reply; mNoResponse defaults to
 * false.
 */
package com.zennolor.avc.diga.blurayremote2012.util;

public class CommandParameter
{
	public String mCommand;							// コマンド定義。(XXX:を含む)
	public boolean mNoResponse;						// trueの場合、レスポンスを受け取らない。
	public CommandParameter()
	{
		mCommand = null;
	}

	public CommandParameter(String cmd)
	{
		mCommand = cmd;
	}

}
