/*
 * Encodes an ordered list of item ids as a string of decimal numbers, each followed by one space,
 * and converts between that string, integer lists and card lists. Parsing splits on any
 * whitespace, but the append methods add text directly, so their input must be empty or end with a
 * space.
 */
package hk.tormevan.xposed.apmplus.helpers;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class SeqStrHandler
{
	public static ArrayList<Integer> seqStrToIntList(String seqStr)
	{
		ArrayList<Integer> seq = new ArrayList<Integer>();
		StringTokenizer st = new StringTokenizer(seqStr);
		while (st.hasMoreTokens())
			seq.add(Integer.valueOf(st.nextToken()));
		return seq;
	}
	
	public static String intListToSeqStr(ArrayList<Integer> seq)
	{
		StringBuilder sb = new StringBuilder();
		for(Integer id: seq)
			sb.append(id + " ");
		return sb.toString();
	}
	
	public static String cardListToSeqStr(ArrayList<Card> cards)
	{
		StringBuilder sb = new StringBuilder();
		for(Card card: cards)
			sb.append(card.getId() + " ");
		return sb.toString();
	}
	
	public static String addItem(String seqStr, int addId)
	{
		return seqStr + addId + " ";
	}
	
	public static String addItemAtFront(String seqStr, int addId)
	{
		return addId + " " + seqStr;
	}
	
	public static String removeItem(String seqStr, int removeId)
	{
		ArrayList<Integer> tempList = seqStrToIntList(seqStr);
		// Iterator is used so that matching items can be removed while iterating
		Iterator<Integer> it = tempList.iterator();
		while(it.hasNext())
		{
			Integer n = it.next();
			// The Integer is unboxed and compared by value with removeId, so every occurrence
			// goes; for example, removing 3 from "3 5 3 " gives "5 ".
			if(n == removeId)
				it.remove();
		}
		return intListToSeqStr(tempList);
	}
	
	public static String addItems(String seqStr, ArrayList<Integer> addIds)
	{
		for(Integer i: addIds)
			seqStr += i + " ";
		return seqStr;
	}
	
	public static String removeItems(String seqStr, ArrayList<Integer> removeIds)
	{
		for(Integer i: removeIds)
			seqStr = removeItem(seqStr, i);
		return seqStr;
	}
}
