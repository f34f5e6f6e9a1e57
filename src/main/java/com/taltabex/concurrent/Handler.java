/*
 * Runs queued messages on one named worker thread: sendMessage and sendEmptyMessage enqueue
 * Message objects, which the loop hands to the subclass's handleMessage. stop enqueues an internal
 * command that ends the loop only when reached, so messages added before it still run. start
 * creates the thread at most once, and calling it after the loop has ended does not restart it.
 */
package com.taltabex.concurrent;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 以异步线程的方式处理多数任务，需继承Handler重写handleMessage函数
 */
public abstract class Handler
{

  private LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

  private volatile boolean isStop = false;

  protected class HandlerThread extends Thread {
    @Override
    public void run() {
      // Busy-polls with yield instead of blocking; an exception from one task is printed and the
      // loop goes on.
      while (!isStop) {
        Object task = queue.poll();
        if (task == null) {
          Thread.yield();
        } else {
          try {
            if(task instanceof Message) {
              handleMessage((Message) task);
            }else if(task instanceof  Runnable){
              ((Runnable) task).run();
            }else if(task instanceof InnerCmd){
              InnerCmd cmd = (InnerCmd) task;
              if(cmd.what==0){
                isStop = true;
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  private class InnerCmd{
    public final int what;
    public InnerCmd(int what){
      this.what = what;
    }
  }

  private Thread thread;

  /**
   * Thread name
   */
  private final String name;


  public Handler(){
    this.name = "Handler_" + System.currentTimeMillis();
  }


  public Handler(String name) {
    this.name = name;

  }

  public synchronized void start() {
    if (thread == null) {
      thread = new HandlerThread();
      thread.setName(name);
      thread.start();
    }
  }

  /**
   * Messages sent before start wait in the queue until the thread runs.
   */
  public void sendMessage(Message msg) {
    queue.add(msg);
  }

  public void sendEmptyMessage(int what) {
    queue.add(new Message(what));
  }

  public void stop() {
    //add a stop cmd
    queue.add(new InnerCmd(0));
  }

  public abstract void handleMessage(Message msg);


}
