/*
 * Stand-in for the Boomi Atom, the host program this agent is loaded into, which cannot be had
 * here. It does none of an Atom's work: it only keeps a JVM up until it is stopped, so that the
 * agent loaded with -javaagent can be reached over JMX. Run it directly: java stubs/AtomStandIn.java
 */
public class AtomStandIn {

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Atom stand-in up; stop it with Ctrl-C");
        Thread.currentThread().join();
    }
}
