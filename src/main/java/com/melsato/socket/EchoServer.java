/*
 * Plugs echo behavior into BaseServer by supplying EchoWorkerThread instances as its workers.
 */
package com.melsato.socket;

@SuppressWarnings("unused")
public class EchoServer extends BaseServer {
  @Override
  protected BaseWorkerThread createWorkerThread(ThreadPool pool) {
    return new EchoWorkerThread(pool);
  }
}
