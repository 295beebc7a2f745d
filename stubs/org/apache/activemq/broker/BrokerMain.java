// Stands in for ActiveMQ's own start script (bin/activemq start), which the served activemq-broker jar lacks:
// starts a broker from a broker URI through ActiveMQ's BrokerFactory and runs until the process is stopped.
package org.apache.activemq.broker;

public class BrokerMain {
    public static void main(String[] args) throws Exception {
        // Unlike bin/activemq start, which reads conf/activemq.xml, the default here is a
        // non-persistent broker.
        String uri = args.length > 0 ? args[0] : "broker:(tcp://localhost:61616)?persistent=false&useJmx=false";
        BrokerService broker = BrokerFactory.createBroker(uri);
        broker.start();
        System.out.println("broker " + uri + " started");
        broker.waitUntilStopped();
    }
}
