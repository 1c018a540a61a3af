/*
 * Converts dp values to pixels and stores or restores a macro in one saved string. The string has
 * the form "N:" plus the URL-encoded title, then ";E:", then the commands joined by "!". For
 * example, title "Test" with commands a and b is saved as "N:Test;E:a!b" and loads back as "Test"
 * with {"a", "b"}. Both macro methods return true on every path.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * ウィジェット用のユーティリティ関数群
 */
public class WidgetUtility
{
	/**
	 * macroのデータ
	 */
	public static class MacroData
	{
		public String mTitle = "";
		/**
		 * Stays null unless loaded data holds at least one command section.
		 */
		public String[] mCommands = null;
	}

	// *** メソッド一覧 ***
	// DPを変換する ・・・ convertDpToPx
	// マクロのデータをロードする ・・・ loadMacroData

	/**
	 * DPを変換する
	 * @param _dip 変換元のDP
	 * @return 変換後のピクセル値
	 */
	public static float convertDpToPx(Context _context, float _dip)
	{
		float scale;

		scale = _context.getResources().getDisplayMetrics().density;

		// The 0.5 offset rounds when the caller casts to int. For example, 10 dp at density 1.5
		// gives 15.5, which truncates to 16.
		return _dip * scale + 0.5f;
	}

	/**
	 * マクロのデータをロードする
	 * @param _context コンテキスト
	 * @param _save SAVEDATAのID
	 * @param _data macroのデータ
	 * @return 常にtrue
	 */
	public static boolean loadMacroData(CentralManager _manager, Context _context, int _save, MacroData _data)
	{
		String savedata;
		String[] groups;
		String[] commands;

		// When nothing is saved, _data keeps its current title and commands.
		savedata = _manager.getSaveData(_context, _save, "");

		if (savedata != null && 0 < savedata.length())
		{
			groups = savedata.split(";");

			// Both the title part and the command part must be present before either is read.
			if (1 < groups.length)
			{
				savedata = _manager.getTagString(groups[0], "N:");
				if (savedata != null)
					_data.mTitle = URLDecoder.decode(savedata);

				// For "E:a!b" this gives "" and "a!b". A saved "E:" with no commands splits to an
				// empty array, which leaves mCommands untouched.
				commands = groups[1].split("E:");

				if (1 < commands.length)
				{
					savedata = commands[1];

					if (savedata != null)
					{
						groups = savedata.split("!");

						if (0 < groups.length)
						{
							_data.mCommands = new String[groups.length];

							// Empty segments, such as the middle one in "a!!b", leave null entries
							// in the array.
							for (int i = 0; i < groups.length; i++)
								if (0 < groups[i].length())
									_data.mCommands[i] = groups[i];

							return true;
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * マクロデータをセーブする
	 * @param _context コンテキスト
	 * @param _save SAVEDATAのID
	 * @param _title タイトル
	 * @param _commands コマンド 
	 * @return 常にtrue
	 */
	public static boolean saveMacroData(CentralManager _manager, Context _context, int _save, String _title,
			String[] _commands)
	{
		String savedata;

		// Only the title is URL-encoded, so a ";" inside it cannot split the record. Commands are
		// written as they are.
		savedata = "N:" + URLEncoder.encode(_title);
		savedata += ";";
		savedata += "E:";

		// With null commands the record ends in "E:". Loading that record leaves mCommands
		// unchanged.
		if (_commands != null)
		{
			for (int i = 0; i < _commands.length; i++)
			{
				savedata += _commands[i];

				if (i < _commands.length - 1)
					savedata += "!";
			}
		}

		_manager.setSaveData(_save, savedata);
		_manager.save(_context);

		return true;
	}
}
