package cn.org.ralrivel.convert;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

public class ChineseToUnicode
{
    String convert(String strChinese)
    {
        String hexStr = "";
        for (int i = 0; i < strChinese.length(); i++)
        {
            int c = strChinese.charAt(i);
            if (c > 128)
                hexStr += "\\u" + String.format("%04x", c);
            else
                hexStr += strChinese.charAt(i);
        }

        return hexStr;
    }
    public void convertPropertyFile(String propertyFile, String outFile)
    {
        try
        {
            String LineStr = "";
            FileReader fs = new FileReader(propertyFile);
            BufferedReader ds = new BufferedReader(fs);

            FileWriter fw = new FileWriter(outFile);
            PrintWriter bw = new PrintWriter(fw);
            while ( ( (LineStr = ds.readLine()) != null))
            {
                int index = LineStr.indexOf("=");
                if (index == -1)
                {
                    bw.println(LineStr);
                    continue;
                }
                // The key part keeps the '=' itself, so only the value is converted.
                String left = LineStr.substring(0, index+1);

                bw.print(left);

                String right = convert(LineStr.substring(index+1));
                bw.println(right);
            }
            bw.flush();
            bw.close();
            fw.close();
            ds.close();
            fs.close();

        }
        catch (Exception ex)
        {
            // Errors are printed, not thrown, so the output file may hold only the lines written
            // before the failure.
            ex.printStackTrace();
        }
    }

    public static void main(String[] args)
    {
        ChineseToUnicode chineseToUnicode = new ChineseToUnicode();
        // args[0] is the input file, args[1] the output file.
        chineseToUnicode.convertPropertyFile(args[0], args[1]);
    }
}
