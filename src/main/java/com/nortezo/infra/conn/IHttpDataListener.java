package com.nortezo.infra.conn;

import java.io.DataInputStream;

/**
 * 서버로부터 수신한 데이터를 전달받는다.
 */
public interface IHttpDataListener {
	/**
	 * 수신된 데이터를 처리한다.
	 * @param dis
	 * 수신한 데이터 (응답 본문이 비어 있으면 null)
	 * @param dataBundle
	 * 요청에 사용된 데이터 묶음
	 */
	void httpDataReceiver(DataInputStream dis, HttpDataBundle dataBundle);
}
