package com.elvador.ad.sub.video.vast;

final class FinishTask implements Runnable {

                FinishTask(VastController controller) {
                }

                /**
                 * When an object implementing interface <code>Runnable</code> is used to create a thread, starting the thread causes the object's <code>run</code> method to be called in that separately executing
                 * thread.
                 * <p>The general contract of the method <code>run</code> is that it may take any action whatsoever.
                 *
                 * @see Thread#run()
                 */
                @Override
                public final void run() {
                        VastController.listener.onFinish();
                }
        }
