/*
 * Command-line tool that loads the named class by reflection and prints its public field cvsid;
 * getField finds public fields only, and a missing one throws NoSuchFieldException.
 */
package cn.org.ralrivel.util;

import java.lang.reflect.Field;

public class PrintCVSID {


      public void print(String className) throws Exception{
               Class aclass= Class.forName(className);
               Field cvsidField =aclass.getField("cvsid");
               System.out.println(cvsidField.get(aclass));
      }


      public static void main(String[] args) throws Exception {
           PrintCVSID printCVSID1 = new PrintCVSID();
           if(args.length==0)
             System.out.println("Usage: java cn.gd.util.PrintCVSID className");
           else
             printCVSID1.print(args[0]);
      }


}
